package com.jaltalin.linkus.im.business.contact;

import android.text.TextUtils;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.extension.sync.ExtGroupRepository;
import app.extension.sync.OrganizationManager;

/**
 * The selections of the IM screens, kept while a screen and its fragments share them:
 * <ul>
 * <li>the IM contact picker (ImContactsActivity and the extension, group, organization and search
 * pages it shows): the extensions chosen before it opened (default: always selected, cannot be
 * changed), the extensions picked now (cache; the bottom avatar strip shows this very list) and the
 * extension group opened;</li>
 * <li>the team member list (TeamMemberListActivity): the members in list order (sort list), the
 * members as the team has them (origin list) and the members picked for removal (delete data;
 * shown by that screen's avatar strip).</li>
 * </ul>
 * An extension is picked by IM account, so only extensions with an IM id can be picked. Two
 * extension objects are the same contact when their extension numbers are equal (their IM ids
 * for contacts without number). All calls come from the main thread.
 */
public final class ImGroupManager {

    /** Result of a save that would make the selection larger than the picker allows. */
    public static final int RESULT_LIMIT = -2;
    /** Most members a selection may have when the picker sets no limit (a team's limit). */
    private static final int DEFAULT_MAX_SELECT = 200;

    private static final ImGroupManager INSTANCE = new ImGroupManager();

    private final List<ExtensionModel> defaultData = new ArrayList<>();
    private final List<ExtensionModel> cacheData = new ArrayList<>();
    private int maxSelectNum = DEFAULT_MAX_SELECT;
    private int extGroupId = -1;

    private final List<ExtensionModel> sortList = new ArrayList<>();
    private final List<ExtensionModel> originList = new ArrayList<>();
    private final List<ExtensionModel> deleteData = new ArrayList<>();

    private ImGroupManager() {
    }

    public static ImGroupManager getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- picker

    /** Forgets the picker's selections and opened group, and its limit. */
    public void clearData() {
        defaultData.clear();
        cacheData.clear();
        extGroupId = -1;
        maxSelectNum = DEFAULT_MAX_SELECT;
    }

    /**
     * Takes the picker's options: its limit (maxSelectNum) and, as default selection, the
     * extensions of the accounts already selected (an account of no extension of this PBX becomes
     * an external contact).
     */
    public void setDefaultData(ImContactsActivity.Option option) {
        defaultData.clear();
        if (option == null) {
            return;
        }
        maxSelectNum = option.maxSelectNum > 0 ? option.maxSelectNum : DEFAULT_MAX_SELECT;
        if (option.alreadySelectedAccounts != null) {
            for (String account : option.alreadySelectedAccounts) {
                if (TextUtils.isEmpty(account)) {
                    continue;
                }
                ExtensionModel extension = ImCache.getExtensionModelByP2P(account);
                if (indexOf(defaultData, extension) < 0) {
                    defaultData.add(extension);
                }
            }
        }
        // A default contact picked earlier is no longer a pick of its own.
        for (ExtensionModel extension : new ArrayList<>(defaultData)) {
            removeFrom(cacheData, extension);
        }
    }

    /** The extensions picked now; the very list the picker's avatar strip shows. */
    public List<ExtensionModel> getCacheData() {
        return cacheData;
    }

    public int getCacheDataSize() {
        return cacheData.size();
    }

    /** The default extensions followed by the picked ones. */
    public List<ExtensionModel> getAllData() {
        List<ExtensionModel> all = new ArrayList<>(defaultData);
        all.addAll(cacheData);
        return all;
    }

    /** How many extensions are selected in all (default and picked). */
    public int getAllSelectedSize() {
        return defaultData.size() + cacheData.size();
    }

    public boolean isExtDefault(ExtensionModel extension) {
        return indexOf(defaultData, extension) >= 0;
    }

    public boolean isExtCached(ExtensionModel extension) {
        return indexOf(cacheData, extension) >= 0;
    }

    /**
     * Picks one extension. Returns 1 when it was added, 0 when there was nothing to add (no IM id,
     * already selected) and {@link #RESULT_LIMIT} when the selection is full.
     */
    public int saveExtCache(ExtensionModel extension) {
        List<ExtensionModel> single = new ArrayList<>();
        single.add(extension);
        return save(single);
    }

    public void removeExtCache(ExtensionModel extension) {
        removeFrom(cacheData, extension);
    }

    public int getExtGroupId() {
        return extGroupId;
    }

    /** The extension group whose members the group page shows; -1 for none. */
    public void setExtGroupId(int extGroupId) {
        this.extGroupId = extGroupId;
    }

    // ---------------------------------------------------------------- extension groups

    /** Whether every member of the group that can be picked is a default one. */
    public boolean isExtGroupDefault(ExtGroupModel group) {
        return isAllDefault(pickable(groupMembers(group)));
    }

    /** Whether every member of the group that can be picked is selected, and not all by default. */
    public boolean isExtGroupCache(ExtGroupModel group) {
        return isAllSelected(pickable(groupMembers(group)));
    }

    /**
     * Picks all members of the group that can be picked and are not selected yet. Returns how many
     * were added, or {@link #RESULT_LIMIT} (and adds none) when they do not fit in the selection.
     */
    public int saveExtGroupCaches(ExtGroupModel group) {
        return save(groupMembers(group));
    }

    /** Unpicks all members of the group (default ones stay). */
    public void removeExtGroupCaches(ExtGroupModel group) {
        removeCaches(groupMembers(group));
    }

    // ---------------------------------------------------------------- organizations

    /** Whether every extension of the department (and its sub-departments) that can be picked is a default one. */
    public boolean isOrgDefault(OrganizationModel organization) {
        return isAllDefault(pickable(orgMembers(organization)));
    }

    /** Whether every extension of the department that can be picked is selected, and not all by default. */
    public boolean isOrgCache(OrganizationModel organization) {
        return isAllSelected(pickable(orgMembers(organization)));
    }

    /** Like {@link #saveExtGroupCaches} for the extensions of a department and its sub-departments. */
    public int saveOrgCaches(OrganizationModel organization) {
        return save(orgMembers(organization));
    }

    public void removeOrgCaches(OrganizationModel organization) {
        removeCaches(orgMembers(organization));
    }

    // ---------------------------------------------------------------- team member list

    /** Forgets the member lists and the removal picks. */
    public void resetTeamMemberList() {
        sortList.clear();
        originList.clear();
        deleteData.clear();
    }

    /** The members in the order the list shows them; callers may remove from it. */
    public List<ExtensionModel> getSortList() {
        return sortList;
    }

    public void setSortList(List<ExtensionModel> list) {
        sortList.clear();
        if (list != null) {
            sortList.addAll(list);
        }
    }

    /** The members as the team lists them (team names are made from it); callers may remove from it. */
    public List<ExtensionModel> getOriginList() {
        return originList;
    }

    public void setOriginList(List<ExtensionModel> list) {
        originList.clear();
        if (list != null) {
            originList.addAll(list);
        }
    }

    /** The members picked for removal; the very list the removal avatar strip shows. */
    public List<ExtensionModel> getDeleteData() {
        return deleteData;
    }

    public void resetDeleteData() {
        deleteData.clear();
    }

    public boolean isInDeleteData(ExtensionModel member) {
        return indexOf(deleteData, member) >= 0;
    }

    public void addDeleteData(ExtensionModel member) {
        if (member != null && indexOf(deleteData, member) < 0) {
            deleteData.add(member);
        }
    }

    public void removeDeleteData(ExtensionModel member) {
        removeFrom(deleteData, member);
    }

    // ---------------------------------------------------------------- helpers

    /** Adds the pickable, unselected extensions, all or none. */
    private int save(List<ExtensionModel> extensions) {
        List<ExtensionModel> toAdd = new ArrayList<>();
        for (ExtensionModel extension : pickable(extensions)) {
            if (!isExtDefault(extension) && !isExtCached(extension) && indexOf(toAdd, extension) < 0) {
                toAdd.add(extension);
            }
        }
        if (toAdd.isEmpty()) {
            return 0;
        }
        if (getAllSelectedSize() + toAdd.size() > maxSelectNum) {
            return RESULT_LIMIT;
        }
        cacheData.addAll(toAdd);
        return toAdd.size();
    }

    /** Whether there are members and all of them are default ones. */
    private boolean isAllDefault(List<ExtensionModel> members) {
        if (members.isEmpty()) {
            return false;
        }
        for (ExtensionModel member : members) {
            if (!isExtDefault(member)) {
                return false;
            }
        }
        return true;
    }

    /** Unpicks the members (default ones stay). */
    private void removeCaches(List<ExtensionModel> members) {
        for (ExtensionModel member : members) {
            removeFrom(cacheData, member);
        }
    }

    private boolean isAllSelected(List<ExtensionModel> members) {
        if (members.isEmpty()) {
            return false;
        }
        boolean anyPicked = false;
        for (ExtensionModel member : members) {
            if (isExtCached(member)) {
                anyPicked = true;
            } else if (!isExtDefault(member)) {
                return false;
            }
        }
        return anyPicked;
    }

    private static List<ExtensionModel> pickable(List<ExtensionModel> extensions) {
        List<ExtensionModel> result = new ArrayList<>();
        for (ExtensionModel extension : extensions) {
            if (extension != null && !TextUtils.isEmpty(extension.getImId())) {
                result.add(extension);
            }
        }
        return result;
    }

    private static List<ExtensionModel> groupMembers(ExtGroupModel group) {
        List<ExtensionModel> members = new ArrayList<>();
        if (group == null) {
            return members;
        }
        for (AlphaListItem item : ExtGroupRepository.getInstance().getGroupMembers(0, group)) {
            if (item.getData() instanceof ExtensionModel) {
                members.add((ExtensionModel) item.getData());
            }
        }
        return members;
    }

    /** The extensions of the department and of all its sub-departments. */
    private static List<ExtensionModel> orgMembers(OrganizationModel organization) {
        List<ExtensionModel> members = new ArrayList<>();
        if (organization != null) {
            collectOrgMembers(organization.getId(), members, new LinkedHashSet<>());
        }
        return members;
    }

    private static void collectOrgMembers(int organizationId, List<ExtensionModel> members, Set<Integer> visited) {
        if (!visited.add(organizationId)) {
            return;
        }
        for (AlphaListItem item : OrganizationManager.getInstance().getChildren(organizationId)) {
            Object data = item.getData();
            if (data instanceof ExtensionModel) {
                if (indexOf(members, (ExtensionModel) data) < 0) {
                    members.add((ExtensionModel) data);
                }
            } else if (data instanceof OrganizationModel) {
                collectOrgMembers(((OrganizationModel) data).getId(), members, visited);
            }
        }
    }

    private static String keyOf(ExtensionModel extension) {
        if (!TextUtils.isEmpty(extension.getExtension())) {
            return "ext:" + extension.getExtension();
        }
        return "im:" + extension.getImId();
    }

    private static int indexOf(List<ExtensionModel> list, ExtensionModel extension) {
        if (extension == null) {
            return -1;
        }
        String key = keyOf(extension);
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(keyOf(list.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static void removeFrom(List<ExtensionModel> list, ExtensionModel extension) {
        int index = indexOf(list, extension);
        while (index >= 0) {
            list.remove(index);
            index = indexOf(list, extension);
        }
    }
}
