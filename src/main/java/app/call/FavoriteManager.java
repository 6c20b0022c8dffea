package app.call;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.extension.sync.ExtensionManager;
import log.Logger;

/**
 * The user's favorite extensions on a P-series PBX.
 * <p>
 * They come from the PBX API command {@value #API_LIST}, answered with
 * {@code {"errcode":0,"ext_id_list":[5,9]}} (the favorites' PBX ids, in the user's order). They are
 * loaded on first use and again when the PBX says they changed, which tells the lists with
 * extension change 5.
 */
public class FavoriteManager {
    static final String API_LIST = "favorite/list";

    private static volatile FavoriteManager instance;

    private final List<Integer> favoriteIds = new ArrayList<>();
    private volatile boolean loaded;

    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the favorites from the PBX again and tells the lists. Blocks; runs off the main
     * thread.
     */
    public void refresh() {
        ResultModel result;
        try {
            result = SdkHolder.getInstance().getApi().goApiJniOperateBlock(API_LIST, new JSONObject());
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "FavoriteManager refresh");
            return;
        }
        if (result == null || result.getCode() != 0 || result.getObject() == null) {
            Logger.info("FavoriteManager refresh failed %s", result);
            return;
        }
        JSONObject json = JSON.parseObject(result.getObject().toString());
        if (json == null || json.getIntValue("errcode") != 0) {
            Logger.info("FavoriteManager errcode %s", json == null ? null : json.getInteger("errcode"));
            return;
        }
        JSONArray ids = json.getJSONArray("ext_id_list");
        synchronized (this) {
            favoriteIds.clear();
            if (ids != null) {
                favoriteIds.addAll(ids.toJavaList(Integer.class));
            }
            loaded = true;
        }
        Logger.info("FavoriteManager favorites=%d", favoriteIds.size());
        ExtensionManager.getInstance().notifyChanged(5);
    }

    /**
     * Loads on first use; a failed load is not retried here (the next change notice or sync
     * loads again), so lists do not ask the PBX on every draw.
     */
    private void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            refresh();
        }
    }

    private List<ExtensionModel> favorites() {
        ensureLoaded();
        List<Integer> ids;
        synchronized (this) {
            ids = new ArrayList<>(favoriteIds);
        }
        return ExtensionManager.getInstance().getByIds(ids);
    }

    /** How many favorites are in the extension directory. */
    public int getCount() {
        return favorites().size();
    }

    /** Same as {@link #getCount()}. */
    public int getFavoriteCount() {
        return getCount();
    }

    /**
     * The favorites as extension rows (type 0), in the user's order. selectType 0 is browsing;
     * in a picker (any other value) the user's own extension is left out.
     */
    public List<AlphaListItem> getFavoriteList(int selectType) {
        String own = ExtensionManager.getInstance().getExtension();
        List<AlphaListItem> items = new ArrayList<>();
        for (ExtensionModel extension : favorites()) {
            if (selectType != 0 && Objects.equals(own, extension.getExtension())) {
                continue;
            }
            AlphaListItem<ExtensionModel> item = new AlphaListItem<>();
            item.setData(extension);
            item.setName(extension.getName() == null ? "" : extension.getName());
            item.setNumber(extension.getExtension());
            item.setPinyinModel(extension.getPinyinModel());
            item.setSortLetters(extension.getSortLetters());
            item.setType(0);
            item.setItemType(0);
            items.add(item);
        }
        if (!items.isEmpty()) {
            items.get(0).setFirst(true);
            items.get(items.size() - 1).setLast(true);
        }
        return items;
    }
}
