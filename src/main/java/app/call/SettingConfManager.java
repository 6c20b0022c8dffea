/*
 * Caches the extension's ring timeout, with -1 meaning not yet known, and reads the call-waiting
 * setting from shared preferences. Reading an unknown timeout starts a background fetch on the
 * task pool and returns -1 at once; the fetched value shows up on a later read.
 */
package app.call;

import android.text.TextUtils;

import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;

import app.manager.ErrorReporter;
import app.task.TaskPoolManager;

import java.util.concurrent.FutureTask;

/**
 * Exten setting configuration.
 */
public class SettingConfManager {
    private static volatile SettingConfManager instance;

    /**
     * volatile so a value written by the pool thread is seen by callers on other threads.
     */
    private volatile int ringTimeout = -1;

    public static SettingConfManager getInstance() {
        if (instance == null) {
            synchronized (SettingConfManager.class) {
                if (instance == null) {
                    instance = new SettingConfManager();
                }
            }
        }
        return instance;
    }

    public void resetRingTimeout() {
        ringTimeout = -1;
    }

    /**
     * Each call while the value is -1 submits another fetch; the current value, possibly -1, is
     * returned without waiting.
     */
    public int getRingTimeout() {
        if (ringTimeout == -1) {
            FutureTask futureTask = new FutureTask(this::syncFromServer);
            TaskPoolManager.getInstance().submitDataSync(futureTask);
        }
        return ringTimeout;
    }

    /**
     * Skips the fetch when offline; errors, including a non-numeric reply, are reported, and the
     * finally block always removes the pool's data-sync task entry.
     */
    private Void syncFromServer() throws Exception {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                fetchRingTimeout();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "SettingConfManager syncFromServer");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }
        return null;
    }

    public boolean isCallWaitingEnabled() {
        String state = SpUtils.getString("call_waiting", "");
        // A missing or empty setting counts as enabled; otherwise only "enable", in any letter
        // case, does.
        return TextUtils.isEmpty(state) || "enable".equalsIgnoreCase(state);
    }

    public void setRingTimeout(int ringTimeout) {
        this.ringTimeout = ringTimeout;
    }

    /**
     * Supported servers return early, so there the value changes only through setRingTimeout or
     * resetRingTimeout.
     */
    public void fetchRingTimeout() {
        if (LoginManager.getInstance().isSupportedServer()) {
            return;
        }

        String str = AppSdk.getRingTimeOutBlock();
        if (!TextUtils.isEmpty(str)) {
            // Integer.valueOf throws NumberFormatException on text such as "30s"; when called
            // directly rather than through syncFromServer, that reaches the caller.
            this.ringTimeout = Integer.valueOf(str);
        }
    }
}
