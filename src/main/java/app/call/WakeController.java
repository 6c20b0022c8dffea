/*
 * Tracks time spent idle in the background and tells the SDK to sleep or wake. startIdleTimer
 * begins a one-second counter that puts the SDK to sleep after 60 ticks. wake stops the counter
 * and tells the SDK when the background gap was longer than the counted seconds. After a deep
 * sleep, wake also queues a data sync task that refreshes extensions, presence, IM, voicemail,
 * routes, settings and permissions.
 */
package app.call;

import android.content.Context;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.ImInfoModel;

import app.extension.sync.ExtensionManager;
import app.manager.ErrorReporter;
import app.task.TaskPoolManager;
import settings.SettingsManager;
import log.Logger;
import permission.PermissionManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

public class WakeController {
    /**
     * Ticks counted by the timer task since startIdleTimer; wake compares them with wall-clock
     * time.
     */
    private int idleSeconds = 0;
    /**
     * Wall-clock time of startIdleTimer. A value of 0 means no start was recorded, which skips the
     * gap check in wake.
     */
    private long backgroundSince = 0;
    private TimerTask sleepTask;
    private Timer sleepTimer;

    private static volatile WakeController instance;

    public static WakeController getInstance() {
        if (instance == null) {
            synchronized (WakeController.class) {
                if (instance == null) {
                    instance = new WakeController();
                }
            }
        }
        return instance;
    }


    public void startIdleTimer() {
        backgroundSince = System.currentTimeMillis();
        idleSeconds = 0;
        // An existing timer and task are reused, so a repeated call only resets the count and the
        // start time.
        if (sleepTimer == null) {
            sleepTimer = new Timer();
        }
        if (sleepTask == null) {
            sleepTask = new TimerTask() {
                @Override
                public void run() {
                    idleSeconds++;
                    // Fires once, at exactly 60 ticks (about a minute); later ticks keep counting
                    // without calling setSleep again.
                    if (idleSeconds == 60) {
                        AppSdk.setSleep(true);
                        Logger.info("PowerManager sleep");
                    }
                }
            };
            sleepTimer.schedule(sleepTask, 0, 1000);
        }
    }


    public void wake(Context context) {
        // setSleep(false) reports whether the SDK had been in deep sleep, which decides whether
        // the data sync below runs.
        boolean isDeepSleep = AppSdk.setSleep(false);
        Logger.info("PowerManager wake");

        if (sleepTask != null) {
            sleepTask.cancel();
            sleepTask = null;
        }

        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }

        // time spent in background beyond the counted idle seconds
        if(backgroundSince > 0 && System.currentTimeMillis() -backgroundSince - idleSeconds * 1000L > 1000L) {
            // Example: 65000 ms in the background with only 20 ticks counted leaves 45000 ms
            // uncounted, which is over the 1000 ms margin. The network timestamp is then reset,
            // and the SDK is switched into the background and straight back.
            NetworkUtils.setTimestamp(0L);
            AppSdk.setBackground(true);
            Logger.info("PowerManager real background:%d", System.currentTimeMillis() - backgroundSince - idleSeconds * 1000L);
            AppSdk.setBackground(false);
            Logger.info("PowerManager real foreground");
        }
        idleSeconds = 0;
        backgroundSince = 0;

        // The sync runs only after a deep sleep, while logged in and online. Any exception is
        // reported instead of thrown, and the task always removes itself from the pool in finally.
        if (isDeepSleep && LoginManager.getInstance().isLoggedIn() && NetworkUtils.isNetworkAvailable()) {
            FutureTask<Void> wakeTasks = new FutureTask<>(() -> {
                try {
                    Logger.info("PowerManager start wake");
                    ExtensionManager.getInstance().refresh();
                    PresenceManager.getInstance().refreshPresence();
                    ImInfoModel imInfoModel = ImCache.getImInfoModel();
                    if (imInfoModel != null && ImCache.isShowIm(imInfoModel.getImStatus())) {
                        ImCache.loginIm(0);
                    }
                    VoiceRecordManager.getInstance().refreshVoiceMailUnreadCount(context);
                    VoiceRecordManager.getInstance().setListReady(true);
                    RouteManager.getInstance().syncRoutesFromServer();
                    SettingsManager.getInstance().reload();
                    SettingsManager.getInstance().sync();
                    PermissionManager.getInstance().refresh(6);
                    Logger.info("PowerManager end wake");
                } catch (Exception e) {
                    ErrorReporter.report(e, "PowerManager wake");
                } finally {
                    TaskPoolManager.getInstance().removeDataSyncTask();
                }

                return null;
            });
            TaskPoolManager.getInstance().submitDataSync(wakeTasks);
        }
    }


}
