package database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jaltalin.linkus.business.calllog.offline.vo.CdrQueuePermissionVo;
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;
import com.jaltalin.linkus.business.setting.silent.SilentVo;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.CommonVersionModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LinkedIdModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.RouteModel;

import dao.AccountDao;
import dao.CdrQueuePermissionDao;
import dao.ExtensionDao;
import dao.GeneralConfigDao;
import dao.IGeneralConfigDao;
import dao.LinkedIdDao;
import dao.LoginResultDao;
import dao.RouteDao;
import dao.VersionDao;

/**
 * The app's Room database. Room generates the implementation and the tables from the entities;
 * the `general_config` and `silent` tables are read and written by the hand-written DAOs in
 * package dao, whose SQL follows the columns of GeneralConfigVo and SilentVo.
 */
@Database(entities = {
        AccountModel.class,
        LoginResultModel.class,
        GeneralConfigVo.class,
        SilentVo.class,
        ExtensionModel.class,
        RouteModel.class,
        CdrQueuePermissionVo.class,
        CommonVersionModel.class,
        LinkedIdModel.class
}, version = 1, exportSchema = false)
public abstract class LinkusDatabase extends RoomDatabase {

    /**
     * Tables of the logged-in session, emptied by {@link #clearLoginData()}. The saved accounts
     * (`account`) are kept, so the user can log in again with one of them.
     */
    private static final String[] LOGIN_TABLES = {
            "login_result", "general_config", "silent", "extension", "route",
            "cdr_queue_permission", "common_version", "linkedid"
    };

    private volatile IGeneralConfigDao generalConfigDao;

    public abstract AccountDao accountDao();

    public abstract LoginResultDao getLoginResultDao();

    public abstract ExtensionDao getExtensionDao();

    public abstract LinkedIdDao linkedIdDao();

    public abstract RouteDao routeDao();

    public abstract CdrQueuePermissionDao cdrQueuePermissionDao();

    public abstract VersionDao versionDao();

    public IGeneralConfigDao getGeneralConfigDao() {
        if (generalConfigDao == null) {
            synchronized (this) {
                if (generalConfigDao == null) {
                    generalConfigDao = new GeneralConfigDao(this);
                }
            }
        }
        return generalConfigDao;
    }

    /**
     * The path of the database file; opens the database if it is not open yet.
     */
    public String getPath() {
        return getOpenHelper().getWritableDatabase().getPath();
    }

    /**
     * Empties the tables of the logged-in session in one transaction.
     */
    void clearLoginData() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : LOGIN_TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
