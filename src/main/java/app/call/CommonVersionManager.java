/*
 * Stores the sync version markers for extensions, groups, organization, phonebook and permissions
 * in one database row. That row is re-read through versionDao on every call, with no cache.
 * Getters return fixed defaults when the row or a field is missing; the group and organization
 * getters also clear their in-memory repositories in that case. Each save method does a
 * read-modify-write: it inserts a new row holding only the given field when none exists, otherwise
 * it updates the existing row. Reset methods hand the work to the DAO.
 */
package app.call;

import android.text.TextUtils;

import com.jaltalin.linkus.model.CommonVersionModel;

import database.AppDatabase;

import app.extension.sync.ExtGroupRepository;
import app.extension.sync.OrganizationManager;

import log.Logger;

public class CommonVersionManager {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the constructed
     * object visible across threads.
     */
    private static volatile CommonVersionManager instance;

    public static CommonVersionManager getInstance() {
        if (instance == null) {
            synchronized (CommonVersionManager.class) {
                if (instance == null) {
                    instance = new CommonVersionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each getter calls this, so every call means a database read; callers handle a null row.
     */
    private CommonVersionModel getVersionModel() {
        CommonVersionModel commonVersionModel = AppDatabase.getInstance().getDatabase().versionDao().get();
        Logger.debug("CommonVersionManager getVersionModel:" + commonVersionModel);
        return commonVersionModel;
    }

    public int getOrgRoot() {
        CommonVersionModel commonVersionModel = getVersionModel();
        // The root value counts only when an organization version exists; otherwise -1 is returned
        // even if a root is stored.
        if (commonVersionModel != null && !TextUtils.isEmpty(commonVersionModel.getOrgVersion())) {
            return commonVersionModel.getEnbOrganizationRoot();
        }
        return -1;
    }

    public int getExtVersion() {
        CommonVersionModel commonVersionModel = getVersionModel();
        // Returns 0 when no row exists.
        return commonVersionModel != null ? commonVersionModel.getExtVersion() : 0;
    }

    public String getGroupVersion() {
        CommonVersionModel commonVersionModel = getVersionModel();
        if (commonVersionModel != null && !TextUtils.isEmpty(commonVersionModel.getGroupVersion())) {
            return commonVersionModel.getGroupVersion();
        } else {
            // Each call that finds no group version clears the group repository and returns the
            // five-part all-zero default.
            ExtGroupRepository.getInstance().clear();
            return "0-0-0-0-0";
        }
    }

    public int getExtMaxDelVersion() {
        CommonVersionModel commonVersionModel = getVersionModel();
        return commonVersionModel != null ? commonVersionModel.getExtMaxDelVersion() : 0;
    }

    public String getOrgVersion() {
        CommonVersionModel commonVersionModel = getVersionModel();
        if (commonVersionModel != null && !TextUtils.isEmpty(commonVersionModel.getOrgVersion())) {
            return commonVersionModel.getOrgVersion();
        } else {
            // Same rule as groups: a missing organization version clears OrganizationManager and
            // returns the five-part default.
            OrganizationManager.getInstance().clear();
            return "0-0-0-0-0";
        }
    }

    //获取pb上限标识
    public int getPbReachLimit() {
        CommonVersionModel commonVersionModel = getVersionModel();
        // The limit flag counts only when a phonebook version exists; otherwise -1.
        if (commonVersionModel != null && !TextUtils.isEmpty(commonVersionModel.getPbVersion())) {
            return commonVersionModel.getPbReachLimit();
        }
        return -1;
    }

    //获取pb版本
    public String getPbVersion() {
        CommonVersionModel commonVersionModel = getVersionModel();
        if (commonVersionModel != null && !TextUtils.isEmpty(commonVersionModel.getPbVersion())) {
            return commonVersionModel.getPbVersion();
        }
        // The phonebook default has three parts, unlike the five-part group and organization
        // defaults.
        return "0-0-0";
    }

    public int getPermissionVersion() {
        CommonVersionModel commonVersionModel = getVersionModel();
        // Because && binds tighter than ||, 0 is returned when there is no row or when both group
        // and organization versions are empty; one non-empty version is enough to return the
        // stored value.
        if (commonVersionModel == null || TextUtils.isEmpty(commonVersionModel.getGroupVersion()) && TextUtils.isEmpty(commonVersionModel.getOrgVersion())) {
            return 0;
        }
        return commonVersionModel.getPermissionVersion();
    }

    public void resetExtVersion() {
        // What a reset clears is decided by the DAO query.
        AppDatabase.getInstance().getDatabase().versionDao().resetExtVersion();
        Logger.debug("CommonVersionManager resetExtVersion");
    }

    public void resetGroupVersion() {
        AppDatabase.getInstance().getDatabase().versionDao().resetGroupVersion();
        Logger.debug("CommonVersionManager resetGroupVersion");
    }

    public void resetOrgVersion() {
        AppDatabase.getInstance().getDatabase().versionDao().resetOrgVersion();
        Logger.debug("CommonVersionManager resetOrgVersion");
    }

    public void resetPbVersion() {
        AppDatabase.getInstance().getDatabase().versionDao().resetPbVersion();
        Logger.debug("CommonVersionManager resetPBVersion");
    }

    public void resetPermissionVersion() {
        AppDatabase.getInstance().getDatabase().versionDao().resetPermissionVersion();
        Logger.debug("CommonVersionManager resetPermissionVersion");
    }

    public void saveExtMaxDelVersion(int extMaxDelVersion) {
        CommonVersionModel model = getVersionModel();
        // A newly created row carries only this field; its other fields keep the model's defaults
        // until their own save methods run.
        if (model == null) {
            model = new CommonVersionModel();
            model.setExtMaxDelVersion(extMaxDelVersion);
            AppDatabase.getInstance().getDatabase().versionDao().insert(model);
        } else {
            model.setExtMaxDelVersion(extMaxDelVersion);
            // The row read above is updated, so other version fields stored in it are written back
            // unchanged.
            AppDatabase.getInstance().getDatabase().versionDao().update(model);
        }
        Logger.debug("CommonVersionManager saveExtMaxDelVersion:%s", model.toString());
    }

    public void saveExtVersion(int extVersion) {
        CommonVersionModel model = getVersionModel();
        if (model == null) {
            model = new CommonVersionModel();
            model.setExtVersion(extVersion);
            AppDatabase.getInstance().getDatabase().versionDao().insert(model);
        } else {
            model.setExtVersion(extVersion);
            AppDatabase.getInstance().getDatabase().versionDao().update(model);
        }
        Logger.debug("CommonVersionManager saveExtVersion:%s", model.toString());
    }

    public void saveGroupVersion(String groupVersion) {
        CommonVersionModel model = getVersionModel();
        if (model == null) {
            model = new CommonVersionModel();
            model.setGroupVersion(groupVersion);
            AppDatabase.getInstance().getDatabase().versionDao().insert(model);
        } else {
            model.setGroupVersion(groupVersion);
            AppDatabase.getInstance().getDatabase().versionDao().update(model);
        }
        Logger.debug("CommonVersionManager saveGroupVersion:%s", model.toString());
    }

    public void saveOrgVersion(String orgVersion, int enbOrganizationRoot) {
        CommonVersionModel model = getVersionModel();
        if (model == null) {
            model = new CommonVersionModel();
            model.setOrgVersion(orgVersion);
            // Version and root are saved together so getOrgRoot returns a root that matches the
            // stored version.
            model.setEnbOrganizationRoot(enbOrganizationRoot);
            AppDatabase.getInstance().getDatabase().versionDao().insert(model);
        } else {
            model.setOrgVersion(orgVersion);
            model.setEnbOrganizationRoot(enbOrganizationRoot);
            AppDatabase.getInstance().getDatabase().versionDao().update(model);
        }
        Logger.debug("CommonVersionManager saveOrgVersion:%s", model.toString());
    }

    public void savePbVersion(String pbVersion, int pbReachLimit) {
        CommonVersionModel model = getVersionModel();
        if (model == null) {
            model = new CommonVersionModel();
            model.setPbVersion(pbVersion);
            // The limit is saved with the version because getPbReachLimit returns it only while a
            // phonebook version is present.
            model.setPbReachLimit(pbReachLimit);
            AppDatabase.getInstance().getDatabase().versionDao().insert(model);
        } else {
            model.setPbVersion(pbVersion);
            model.setPbReachLimit(pbReachLimit);
            AppDatabase.getInstance().getDatabase().versionDao().update(model);
        }
        Logger.debug("CommonVersionManager savePBVersion:%s", model.toString());

    }

    public void savePermissionVersion(int permissionVersion) {
        CommonVersionModel model = getVersionModel();
        if (model == null) {
            model = new CommonVersionModel();
            // getPermissionVersion ignores this value unless a group or organization version is
            // also stored.
            model.setPermissionVersion(permissionVersion);
            AppDatabase.getInstance().getDatabase().versionDao().insert(model);
        } else {
            model.setPermissionVersion(permissionVersion);
            AppDatabase.getInstance().getDatabase().versionDao().update(model);
        }
        Logger.debug("CommonVersionManager savePermissionVersion:%s", model.toString());

    }
}
