package app.extension.sync;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.model.ExtensionModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.call.CommonVersionManager;
import log.Logger;

/**
 * The extension groups of a P-series PBX that the user may see, with their member extensions.
 * <p>
 * They come from {@code AppSdk.getPSeriesVisibleExtGroup()}, answered with
 * {@code {"errcode":0,"version":"1-0-0-0-0","ext_group_list":[{"id":3,"name":"Sales",
 * "ext_id_list":[1,2]},...]}} (members by PBX id). They are loaded on first use and again when the
 * PBX says the group permissions changed; each load tells the lists with extension change 3.
 */
public class ExtGroupRepository {
    private static volatile ExtGroupRepository instance;

    /** One group and its members' PBX ids. */
    private static final class Group {
        final ExtGroupModel model;
        final List<Integer> extIds;

        Group(ExtGroupModel model, List<Integer> extIds) {
            this.model = model;
            this.extIds = extIds;
        }
    }

    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private volatile boolean loaded;

    public static ExtGroupRepository getInstance() {
        if (instance == null) {
            synchronized (ExtGroupRepository.class) {
                if (instance == null) {
                    instance = new ExtGroupRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Forgets the groups, e.g. when the group version is lost; the next refresh loads them again.
     */
    public synchronized void clear() {
        groups.clear();
        loaded = false;
    }

    /**
     * Loads the groups the user may see from the PBX again and tells the lists. Blocks; runs off
     * the main thread.
     */
    public void refreshPermission() {
        String answer;
        try {
            answer = AppSdk.getPSeriesVisibleExtGroup();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "ExtGroupRepository getPSeriesVisibleExtGroup");
            return;
        }
        if (TextUtils.isEmpty(answer)) {
            Logger.info("ExtGroupRepository no answer");
            return;
        }
        JSONObject json = JSON.parseObject(answer);
        if (json == null || json.getIntValue("errcode") != 0) {
            Logger.info("ExtGroupRepository errcode %s", json == null ? null : json.getInteger("errcode"));
            return;
        }
        Map<Integer, Group> loadedGroups = new LinkedHashMap<>();
        JSONArray list = json.getJSONArray("ext_group_list");
        if (list != null) {
            for (Object o : list) {
                JSONObject item = (JSONObject) o;
                ExtGroupModel model = new ExtGroupModel();
                model.setId(item.getIntValue("id"));
                model.setName(item.getString("name"));
                JSONArray ids = item.getJSONArray("ext_id_list");
                List<Integer> extIds = ids == null ? new ArrayList<>() : ids.toJavaList(Integer.class);
                loadedGroups.put(model.getId(), new Group(model, extIds));
            }
        }
        synchronized (this) {
            groups.clear();
            groups.putAll(loadedGroups);
            loaded = true;
        }
        String version = json.getString("version");
        if (!TextUtils.isEmpty(version)) {
            CommonVersionManager.getInstance().saveGroupVersion(version);
        }
        Logger.info("ExtGroupRepository groups=%d", loadedGroups.size());
        ExtensionManager.getInstance().notifyChanged(3);
    }

    /**
     * Extensions deleted on the PBX leave every group they were in.
     */
    public void removeMembers(List<Integer> extIds) {
        if (extIds == null || extIds.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (Group group : groups.values()) {
                group.extIds.removeAll(extIds);
            }
        }
        ExtensionManager.getInstance().notifyChanged(3);
    }

    /**
     * Loads on first use; a failed load is not retried here (the next change notice or sync
     * loads again), so lists do not ask the PBX on every draw.
     */
    private void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            refreshPermission();
        }
    }

    /**
     * The groups by name, each with the count of its members that are in the extension directory.
     */
    public List<ExtGroupModel> getExtGroups() {
        ensureLoaded();
        List<Group> all;
        synchronized (this) {
            all = new ArrayList<>(groups.values());
        }
        List<ExtGroupModel> result = new ArrayList<>(all.size());
        for (Group group : all) {
            group.model.setCount(members(group).size());
            result.add(group.model);
        }
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(result, (o1, o2) -> collator.compare(o1.getName() == null ? "" : o1.getName(),
                o2.getName() == null ? "" : o2.getName()));
        return result;
    }

    /**
     * The group with this id with its member count, or null. reload loads the groups from the PBX
     * first; withMembersOnly gives null for a group without members.
     */
    public ExtGroupModel findExtGroup(int id, boolean reload, boolean withMembersOnly) {
        if (reload) {
            refreshPermission();
        } else {
            ensureLoaded();
        }
        Group group;
        synchronized (this) {
            group = groups.get(id);
        }
        if (group == null) {
            return null;
        }
        int count = members(group).size();
        group.model.setCount(count);
        if (withMembersOnly && count == 0) {
            return null;
        }
        return group.model;
    }

    /**
     * The group's member extensions as sorted list rows of the given item type (0 for extension
     * rows).
     */
    public List<AlphaListItem> getGroupMembers(int itemType, ExtGroupModel extGroup) {
        List<AlphaListItem> items = new ArrayList<>();
        if (extGroup == null) {
            return items;
        }
        ensureLoaded();
        Group group;
        synchronized (this) {
            group = groups.get(extGroup.getId());
        }
        if (group == null) {
            return items;
        }
        List<ExtensionModel> extensions = members(group);
        ExtensionManagerBase.sortExtensions(extensions);
        for (AlphaListItem item : ExtensionManagerBase.toAlphaItems(extensions)) {
            item.setType(itemType);
            item.setItemType(itemType);
            items.add(item);
        }
        return items;
    }

    private List<ExtensionModel> members(Group group) {
        List<Integer> ids;
        synchronized (this) {
            ids = new ArrayList<>(group.extIds);
        }
        return ExtensionManager.getInstance().getByIds(ids);
    }
}
