package app.extension.sync;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.model.ResultModel;

import org.greenrobot.eventbus.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.call.CommonVersionManager;
import app.call.FavoriteManager;
import app.call.SdkHolder;
import event.OrganizationChangeEvent;
import log.Logger;

/**
 * The PBX's organization tree (departments with their member extensions), and the path the user
 * walks down it in the organization screens.
 * <p>
 * The tree comes from the PBX API command {@value #API_LIST}, answered with
 * {@code {"errcode":0,"version":"1-0-0-0-0","enb_organization_root":1,"org_list":[{"id":1,
 * "name":"Company","parent_id":0,"ext_id_list":[1,2]},...]}}: every department the user may see,
 * its parent (0 for the root) and the PBX ids of its member extensions. Organization 1 is the
 * root. The tree is loaded on first use and again when the PBX says it or its permissions
 * changed; each load posts an {@link OrganizationChangeEvent}.
 * <p>
 * The path is a stack of list rows, each holding an OrganizationModel: the first row is the level
 * the user entered, the last the level shown. Each level is a fragment on the back stack named by
 * its tag: the first level by {@link #getRootTag()}, deeper ones by their depth.
 * <p>
 * List rows use these item types (also set as type): 0 extension, 11 organization, 12 the
 * favorites entry (a CommonModel with the favorite count).
 */
public class OrganizationManager {
    static final String API_LIST = "organization/list";

    public static final int ROOT_ID = 1;

    private static final int TYPE_EXTENSION = 0;
    private static final int TYPE_ORGANIZATION = 11;
    private static final int TYPE_FAVORITE = 12;

    private static final String ROOT_TAG = "organization_root";
    private static final String LEVEL_TAG = "organization_level_";
    private static final String FAVORITE_TAG = "organization_favorite";

    private static volatile OrganizationManager instance;

    /** One department: its model, its parent's id and its member extensions' PBX ids. */
    private static final class Node {
        final OrganizationModel model;
        final int parentId;
        final List<Integer> extIds;
        final List<Integer> children = new ArrayList<>();

        Node(OrganizationModel model, int parentId, List<Integer> extIds) {
            this.model = model;
            this.parentId = parentId;
            this.extIds = extIds;
        }
    }

    private final Map<Integer, Node> nodes = new HashMap<>();
    private volatile boolean treeLoaded;

    private final LinkedList<AlphaListItem> stack = new LinkedList<>();

    public static OrganizationManager getInstance() {
        if (instance == null) {
            synchronized (OrganizationManager.class) {
                if (instance == null) {
                    instance = new OrganizationManager();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- the tree from the PBX

    /**
     * Loads the tree from the PBX again and tells the screens. Blocks; runs off the main thread.
     */
    public void refresh() {
        JSONObject params = new JSONObject();
        params.put("version", CommonVersionManager.getInstance().getOrgVersion());
        ResultModel result;
        try {
            result = SdkHolder.getInstance().getApi().goApiJniOperateBlock(API_LIST, params);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "OrganizationManager refresh");
            return;
        }
        if (result == null || result.getCode() != 0 || result.getObject() == null) {
            Logger.info("OrganizationManager refresh failed %s", result);
            return;
        }
        JSONObject json = JSON.parseObject(result.getObject().toString());
        if (json == null || json.getIntValue("errcode") != 0) {
            Logger.info("OrganizationManager refresh errcode %s", json == null ? null : json.getInteger("errcode"));
            return;
        }
        Map<Integer, Node> loaded = new HashMap<>();
        JSONArray list = json.getJSONArray("org_list");
        if (list != null) {
            for (Object o : list) {
                JSONObject item = (JSONObject) o;
                OrganizationModel model = new OrganizationModel();
                model.setId(item.getIntValue("id"));
                model.setName(item.getString("name"));
                JSONArray ids = item.getJSONArray("ext_id_list");
                List<Integer> extIds = ids == null ? new ArrayList<>() : ids.toJavaList(Integer.class);
                loaded.put(model.getId(), new Node(model, item.getIntValue("parent_id"), extIds));
            }
        }
        for (Node node : loaded.values()) {
            Node parent = loaded.get(node.parentId);
            if (parent != null && node.model.getId() != node.parentId) {
                parent.children.add(node.model.getId());
            }
        }
        synchronized (this) {
            nodes.clear();
            nodes.putAll(loaded);
            treeLoaded = true;
        }
        String version = json.getString("version");
        if (!TextUtils.isEmpty(version)) {
            CommonVersionManager.getInstance().saveOrgVersion(version, json.getIntValue("enb_organization_root"));
        }
        Logger.info("OrganizationManager refresh organizations=%d", loaded.size());
        EventBus.getDefault().post(new OrganizationChangeEvent());
    }

    /**
     * The organizations the user may see changed on the PBX: the tree is loaded again.
     */
    public void refreshPermission() {
        refresh();
    }

    /**
     * Extensions deleted on the PBX leave every department they were in.
     */
    public void removeMembers(List<Integer> extIds) {
        if (extIds == null || extIds.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (Node node : nodes.values()) {
                node.extIds.removeAll(extIds);
            }
        }
        EventBus.getDefault().post(new OrganizationChangeEvent());
    }

    /**
     * Loads on first use; a failed load is not retried here (the next change notice or sync
     * loads again), so lists do not ask the PBX on every draw.
     */
    private void ensureLoaded() {
        if (!treeLoaded) {
            treeLoaded = true;
            refresh();
        }
    }

    /** The department with this id, or null. */
    public OrganizationModel findById(int id) {
        ensureLoaded();
        synchronized (this) {
            Node node = nodes.get(id);
            return node == null ? null : node.model;
        }
    }

    // ---------------------------------------------------------------- counts

    /**
     * How many extensions the department and its sub-departments hold, each counted once and only
     * when it is in the extension directory.
     */
    public int getCount(int organizationId) {
        return collectExtensions(organizationId).size();
    }

    /** Same as {@link #getCount(int)}. */
    public int getMemberCount(int organizationId) {
        return getCount(organizationId);
    }

    /** Same as {@link #getCount(int)}. */
    public int getExtensionCount(int organizationId) {
        return getCount(organizationId);
    }

    /** Same as {@link #getCount(int)}. */
    public int getOrgMemberCount(int organizationId) {
        return getCount(organizationId);
    }

    private Set<ExtensionModel> collectExtensions(int organizationId) {
        ensureLoaded();
        Set<Integer> ids = new LinkedHashSet<>();
        synchronized (this) {
            collectIds(organizationId, ids, new LinkedHashSet<>());
        }
        return new LinkedHashSet<>(ExtensionManager.getInstance().getByIds(ids));
    }

    private void collectIds(int organizationId, Set<Integer> ids, Set<Integer> visited) {
        Node node = nodes.get(organizationId);
        if (node == null || !visited.add(organizationId)) {
            return;
        }
        ids.addAll(node.extIds);
        for (Integer child : node.children) {
            collectIds(child, ids, visited);
        }
    }

    // ---------------------------------------------------------------- list rows

    /**
     * The top of the tree: with includeAll the favorites entry first (when there are favorites).
     * When the PBX shows the root as a department (enb_organization_root 1), the root follows as
     * one organization row; otherwise the root's sub-departments and member extensions follow
     * directly.
     */
    public List<AlphaListItem> getOrganizations(int rootId, boolean includeAll) {
        List<AlphaListItem> items = new ArrayList<>();
        if (includeAll) {
            int favorites = FavoriteManager.getInstance().getCount();
            if (favorites > 0) {
                CommonModel star = new CommonModel();
                star.setCount(favorites);
                items.add(commonItem(star, TYPE_FAVORITE));
            }
        }
        OrganizationModel root = findById(rootId);
        if (root != null && CommonVersionManager.getInstance().getOrgRoot() == 1) {
            items.add(organizationItem(root));
        } else {
            items.addAll(getChildren(rootId));
        }
        markLast(items);
        return items;
    }

    /** Same as {@link #getOrganizations(int, boolean)}. */
    public List<AlphaListItem> getShowItems(int rootId, boolean includeAll) {
        return getOrganizations(rootId, includeAll);
    }

    /** Same as {@link #getOrganizations(int, boolean)}. */
    public List<AlphaListItem> getOrgItems(int rootId, boolean includeAll) {
        return getOrganizations(rootId, includeAll);
    }

    /**
     * The rows of one department: its sub-departments (type 11) by name, then its member
     * extensions (type 0) in list order. The last row is flagged.
     */
    public List<AlphaListItem> getChildren(int organizationId) {
        ensureLoaded();
        List<OrganizationModel> subs = new ArrayList<>();
        List<Integer> extIds;
        synchronized (this) {
            Node node = nodes.get(organizationId);
            if (node == null) {
                return new ArrayList<>();
            }
            for (Integer child : node.children) {
                Node sub = nodes.get(child);
                if (sub != null) {
                    subs.add(sub.model);
                }
            }
            extIds = new ArrayList<>(node.extIds);
        }
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(subs, (o1, o2) -> collator.compare(nameOf(o1), nameOf(o2)));

        List<AlphaListItem> items = new ArrayList<>();
        for (OrganizationModel sub : subs) {
            items.add(organizationItem(sub));
        }
        List<ExtensionModel> extensions = ExtensionManager.getInstance().getByIds(extIds);
        ExtensionManagerBase.sortExtensions(extensions);
        for (ExtensionModel extension : extensions) {
            items.add(ExtensionManagerBase.toAlphaItem(extension));
        }
        markLast(items);
        return items;
    }

    /** Same as {@link #getChildren(int)}. */
    public List<AlphaListItem> getOrganizationItems(int organizationId) {
        return getChildren(organizationId);
    }

    /** Same as {@link #getChildren(int)}. */
    public List<AlphaListItem> getOrgMembers(int organizationId) {
        return getChildren(organizationId);
    }

    /**
     * The rows of the root (without favorites entry) when given the root's id, else the rows of
     * that department.
     */
    public List<AlphaListItem> getItems(int organizationId) {
        if (organizationId == ROOT_ID) {
            return getOrganizations(organizationId, false);
        }
        return getChildren(organizationId);
    }

    private static AlphaListItem<OrganizationModel> organizationItem(OrganizationModel model) {
        AlphaListItem<OrganizationModel> item = new AlphaListItem<>();
        item.setData(model);
        item.setName(nameOf(model));
        item.setType(TYPE_ORGANIZATION);
        item.setItemType(TYPE_ORGANIZATION);
        return item;
    }

    private static AlphaListItem<CommonModel> commonItem(CommonModel model, int type) {
        AlphaListItem<CommonModel> item = new AlphaListItem<>();
        item.setData(model);
        item.setName(model.getName());
        item.setType(type);
        item.setItemType(type);
        return item;
    }

    private static void markLast(List<AlphaListItem> items) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setLast(i == items.size() - 1);
        }
    }

    private static String nameOf(OrganizationModel model) {
        return model.getName() == null ? "" : model.getName();
    }

    // ---------------------------------------------------------------- the path

    /**
     * Starts a new path at the department: the screens of that department come next.
     */
    public synchronized void setCurrentOrganizationId(int organizationId) {
        stack.clear();
        push(organizationId);
    }

    /** Same as {@link #setCurrentOrganizationId(int)}. */
    public void setCurrentId(int organizationId) {
        setCurrentOrganizationId(organizationId);
    }

    /**
     * Goes to the department: back to it when it is on the path already, else one level down.
     */
    public synchronized void push(int organizationId) {
        for (int i = 0; i < stack.size(); i++) {
            OrganizationModel model = (OrganizationModel) stack.get(i).getData();
            if (model.getId() == organizationId) {
                truncateTo(i);
                return;
            }
        }
        OrganizationModel model = findById(organizationId);
        if (model == null) {
            model = new OrganizationModel();
            model.setId(organizationId);
            model.setName("");
        }
        AlphaListItem<OrganizationModel> item = new AlphaListItem<>();
        item.setData(model);
        item.setName(model.getName());
        item.setType(TYPE_ORGANIZATION);
        item.setItemType(TYPE_ORGANIZATION);
        stack.add(item);
        markPath();
    }

    /** Same as {@link #push(int)}. */
    public void enterOrganization(int organizationId) {
        push(organizationId);
    }

    /**
     * Keeps the path up to and including the level at position (a tapped breadcrumb).
     */
    public synchronized void truncateTo(int position) {
        while (stack.size() > position + 1) {
            stack.removeLast();
        }
        markPath();
    }

    /** Same as {@link #truncateTo(int)}. */
    public void backToLevel(int position) {
        truncateTo(position);
    }

    /** Same as {@link #truncateTo(int)}. */
    public void popTo(int position) {
        truncateTo(position);
    }

    /** Same as {@link #truncateTo(int)}. */
    public void selectLevel(int position) {
        truncateTo(position);
    }

    /** One level up: the shown level leaves the path. */
    public synchronized void pop() {
        if (!stack.isEmpty()) {
            stack.removeLast();
            markPath();
        }
    }

    /** Same as {@link #pop()}. */
    public void popLevel() {
        pop();
    }

    /** Same as {@link #pop()}. */
    public void popLast() {
        pop();
    }

    /** Same as {@link #pop()}. */
    public void goBack() {
        pop();
    }

    /** Leaves the tree: the path is emptied. */
    public synchronized void reset() {
        stack.clear();
    }

    /** Same as {@link #reset()}. */
    public void clear() {
        reset();
    }

    /** Same as {@link #reset()}. */
    public void clearPath() {
        reset();
    }

    /** Same as {@link #reset()}. */
    public void clearNavigation() {
        reset();
    }

    /** Same as {@link #reset()}. */
    public void clearOrgStack() {
        reset();
    }

    /**
     * The path's rows, first level first. The last row is flagged as the shown level.
     */
    public synchronized LinkedList<AlphaListItem> getStack() {
        return new LinkedList<>(stack);
    }

    /** Same as {@link #getStack()}. */
    public LinkedList<AlphaListItem> getPath() {
        return getStack();
    }

    /** Same as {@link #getStack()}. */
    public LinkedList<AlphaListItem> getOrgStack() {
        return getStack();
    }

    /** Same as {@link #getStack()}. */
    public LinkedList<AlphaListItem> getNavigationItems() {
        return getStack();
    }

    /** The path is deeper than its first level. */
    public synchronized boolean isNested() {
        return stack.size() > 1;
    }

    /** Same as {@link #isNested()}. */
    public boolean isSubLevel() {
        return isNested();
    }

    /** The shown level is the first one of the path (or there is none). */
    public synchronized boolean isRootLevel() {
        return stack.size() <= 1;
    }

    /**
     * The department one level above the shown one, where back leads; null on the first level.
     */
    public synchronized OrganizationModel getTopOrganization() {
        if (stack.size() < 2) {
            return null;
        }
        return (OrganizationModel) stack.get(stack.size() - 2).getData();
    }

    /** Same as {@link #getTopOrganization()}. */
    public OrganizationModel getPrevious() {
        return getTopOrganization();
    }

    /** Same as {@link #getTopOrganization()}. */
    public OrganizationModel getParent() {
        return getTopOrganization();
    }

    /**
     * The shown department can be picked as a whole: it holds at least one extension.
     */
    public boolean isSelectable() {
        OrganizationModel current;
        synchronized (this) {
            if (stack.isEmpty()) {
                return false;
            }
            current = (OrganizationModel) stack.getLast().getData();
        }
        return getCount(current.getId()) > 0;
    }

    private void markPath() {
        for (int i = 0; i < stack.size(); i++) {
            AlphaListItem item = stack.get(i);
            boolean last = i == stack.size() - 1;
            item.setLast(last);
            item.setCurrentItem(last);
        }
    }

    // ---------------------------------------------------------------- back stack names

    /** The back stack name of the first level of the path (and of the screen entered from). */
    public String getRootTag() {
        return ROOT_TAG;
    }

    /** Same as {@link #getRootTag()}: closing the tree returns there. */
    public String getParentTag() {
        return getRootTag();
    }

    /** The back stack name of the shown level: the root tag on the first level. */
    public synchronized String getCurrentTag() {
        if (stack.size() <= 1) {
            return ROOT_TAG;
        }
        return LEVEL_TAG + stack.size();
    }

    /** Same as {@link #getCurrentTag()}. */
    public String getCurrentOrgName() {
        return getCurrentTag();
    }

    /** Same as {@link #getCurrentTag()}: the tag the tree's first screen is shown under. */
    public String getContentTag() {
        return getCurrentTag();
    }

    /** Same as {@link #getRootTag()}: the first organization level of a picker. */
    public String getOrganizationBackStackName() {
        return getRootTag();
    }

    /** The back stack name of the favorites list opened from the organization tree. */
    public String getFavoriteBackStackName() {
        return FAVORITE_TAG;
    }
}
