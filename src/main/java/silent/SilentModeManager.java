package silent;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.business.setting.silent.SilentVo;
import com.jaltalin.linkus.model.ResultModel;

import app.call.LoginManager;
import app.call.SdkHolder;
import app.manager.ErrorReporter;
import app.task.TaskPoolManager;
import callback.NotifyCallback;
import dao.SilentDao;
import database.AppDatabase;
import database.LinkusDatabase;
import log.Logger;

import java.util.concurrent.FutureTask;

/**
 * Silent mode ("do not disturb" for messages) of the logged-in user: whether the PBX sends the
 * user message notifications. The choice is saved on the PBX (the user's notify settings,
 * "msg_silent") and kept in the single row of the `silent` table, which is emptied on logout.
 * PBXs from API version 19 on support it.
 */
public class SilentModeManager {
    private static volatile SilentModeManager instance;

    /** The PBX request that sets the user's notify settings. */
    private static final int OP_NOTIFY_SETTINGS = 25;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SilentModeManager() {
    }

    public static SilentModeManager getInstance() {
        if (instance == null) {
            synchronized (SilentModeManager.class) {
                if (instance == null) {
                    instance = new SilentModeManager();
                }
            }
        }
        return instance;
    }

    /** Whether the PBX supports silent mode. */
    public boolean isSupported() {
        return LoginManager.getInstance().isApiVersion19OrLater();
    }

    /** The saved choice; false when none was saved. */
    public boolean isSilent() {
        SilentDao dao = dao();
        if (dao == null) {
            return false;
        }
        try {
            SilentVo silentVo = dao.getSilent();
            return silentVo != null && silentVo.getMsg_silent();
        } catch (Exception e) {
            ErrorReporter.report(e, "SilentModeManager isSilent");
            return false;
        }
    }

    /** Whether the switch is on: the saved choice. */
    public boolean isSilentOn() {
        return isSilent();
    }

    /** Whether silent mode is in force: supported by the PBX and switched on. */
    public boolean isEnabled() {
        return isSupported() && isSilent();
    }

    /**
     * Switches silent mode on or off: the PBX is told first, and only when it took the setting is
     * the choice saved. The callback comes on the main thread.
     */
    public void setSilent(boolean silent, NotifyCallback callback) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            boolean success = false;
            try {
                JSONObject params = new JSONObject();
                params.put("msg_silent", silent ? "yes" : "no");
                ResultModel resultModel = SdkHolder.getInstance().getApi().commonJniOperateBlock(OP_NOTIFY_SETTINGS, params.toJSONString());
                success = resultModel != null && resultModel.isSuccess();
                if (success) {
                    save(silent);
                }
                Logger.info("SilentModeManager setSilent %b result=%b", silent, success);
            } catch (Exception e) {
                ErrorReporter.report(e, "SilentModeManager setSilent");
            } finally {
                TaskPoolManager.getInstance().removeSdkTask();
            }
            final boolean done = success;
            if (callback != null) {
                mainHandler.post(() -> {
                    if (done) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                });
            }
            return null;
        });
        TaskPoolManager.getInstance().submitSdk(task);
    }

    private void save(boolean silent) {
        SilentDao dao = dao();
        if (dao == null) {
            return;
        }
        SilentVo silentVo = new SilentVo();
        silentVo.setId(0);
        silentVo.setMsg_silent(silent);
        dao.insert(silentVo);
    }

    private static SilentDao dao() {
        LinkusDatabase database = AppDatabase.getInstance().getDatabase();
        return database == null ? null : new SilentDao(database);
    }
}
