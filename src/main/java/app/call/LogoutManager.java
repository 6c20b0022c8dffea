/*
 * Tears down a signed-in session by stopping task-pool work, hanging up any calls, sending the
 * user to the login screen or a login notification, and then running the SDK logout on the
 * data-sync pool. The SDK logout clears stored keys, cached login and account data and the
 * database only when it reports 0. logout, logoutWithReason and logoutByType all run the same
 * stop-tasks and release-calls steps before queuing that logout. logoutSilently instead runs the
 * SDK logout on the caller's thread and shows no UI. The only shared state is the lazily created
 * singleton.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;

import app.manager.AppManager;
import app.manager.ErrorReporter;
import app.push.NotificationHelper;
import app.task.TaskPoolManager;

import events.LogoutTipEvent;
import database.AppDatabase;
import log.Logger;

import java.util.concurrent.FutureTask;

/**
 * 登出管理
 */
public class LogoutManager {

    /**
     * volatile makes the double-checked locking in getInstance safe, so no thread sees a partly
     * built instance.
     */
    private static volatile LogoutManager instance;

    /**
     * The lock is taken only while the instance is still null; later calls return without
     * synchronizing.
     */
    public static LogoutManager getInstance() {
        if (instance == null) {
            synchronized (LogoutManager.class) {
                if (instance == null) {
                    instance = new LogoutManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs only from logoutSdk after a result of 0. It removes three preference keys, drops the
     * cached login result and account, and wipes every database table.
     */
    private void clearLocalData() {
        SpUtils.remove("login_status");
        SpUtils.remove("accountNo");
        SpUtils.remove("server_support_ice");
        LoginManager.getInstance().clearCachedLoginResult();
        AccountManager.getInstance().clearCachedAccount();
        AppDatabase.getInstance().clearAll();
        Logger.info("清除登录数据表操作");
    }

    /**
     * Runs on the data-sync pool. An exception from logoutSdk is reported and not rethrown, so the
     * FutureTask completes with null, and the finally block removes the data-sync task entry on
     * success or failure.
     */
    private Void logoutTask() throws Exception {
        try {
            // Both flags true means SIP is unregistered and the result is forced to 0, so local
            // data is cleared unless an exception is thrown first.
            logoutSdk(true, true);
        } catch (Exception e) {
            ErrorReporter.report(e, "logout");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }
        return null;
    }

    /**
     * Returns at once after queuing, so callers go on finishing activities while the SDK logout
     * runs in the background.
     */
    private void runLogoutTask() {
        FutureTask<Void> cta = new FutureTask<>(this::logoutTask);
        TaskPoolManager.getInstance().submitDataSync(cta);
    }

    /**
     * Call tasks are cancelled only when calls existed; with no calls nothing is touched.
     */
    private void releaseCallResources(Context context) {
        if (CallManager.getInstance().hasCalls()) {
            CallManager.getInstance().hangUpAllCalls(context);
            TaskPoolManager.getInstance().cancelCallTasks();
        }
    }

    /**
     * Cancels six task groups. Every logout path calls this before releasing calls and logging out
     * of the SDK.
     */
    private void stopBackgroundTasks() {
        TaskPoolManager.getInstance().cancelDataSyncTasks();
        TaskPoolManager.getInstance().cancelSdkTasks();
        TaskPoolManager.getInstance().cancelGlideTasks();
        TaskPoolManager.getInstance().cancelConnectTasks();
        TaskPoolManager.getInstance().cancelFilterTasks();
        TaskPoolManager.getInstance().cancelContactsSearchTasks();
    }

    /**
     * The first flag picks between unregistering SIP and deleting it without unregistering. With
     * forceLogout, the return of logoutByResult(2, 1) is ignored and 0 is used; otherwise the
     * result is whatever logoutByResult(30, 0) returns.
     */
    private int logoutSdk(boolean unRegisterPjsuaSip, boolean forceLogout) {

        if (unRegisterPjsuaSip) {
            AppSdk3.unRegisterPjsuaSip();
        } else {
            AppSdk3.delPjsuaWithoutUnRegisterPjsuaSip();
        }

        Logger.info("取消注册");
        int result;
        if (forceLogout) {
            result = 0;
            AppSdk.logoutByResult(2, 1);
        } else {
            result = AppSdk.logoutByResult(30, 0);
        }

        Logger.info("退出登录 result=%d", result);

        // Any non-zero result skips all cleanup and leaves the stored login keys in place. For
        // example, logoutSilently(false) then returns false with the session data intact.
        if (result == 0) {
            clearLocalData();
            Logger.info("退出登录并清除各种数据");
            ImCache.logoutIm();
            NetworkUtils.setLastCheckTime(0L);
            NetworkUtils.setConnected(false);
            AppManager.releaseResources();
            AppManager.clearPreferences();
        }

        return result;
    }

    /**
     * Sticky events are removed first so an earlier tip is not delivered to the new screen. The
     * tip then travels either as the login intent's extra or as a sticky LogoutTipEvent.
     */
    private void logoutInternal(String tip, boolean skipNotification) {
        EventBus.getDefault().removeAllStickyEvents();
        Context context = App.getInstance().getAppContext();
        stopBackgroundTasks();
        releaseCallResources(context);

        // The login screen opens directly when the app is in the foreground or the caller asks to
        // skip the notification. Otherwise notifications are cancelled, a login notification is
        // posted, and a non-empty tip is kept as a sticky event.
        boolean topCallingActivity = ScreenUtils.isAppForeground(context, true);
        if (topCallingActivity || skipNotification) {
            openLoginScreen(context, tip);
        } else {
            NotificationUtils.cancelAllNotifications(context);
            new NotificationHelper().notifyLogin(context, tip);
            if (!TextUtils.isEmpty(tip)) {
                EventBus.getDefault().postSticky(new LogoutTipEvent(tip));
            }
        }

        // Activities are finished before the SDK logout is queued.
        AppManager.finishAllExceptLogin();
        runLogoutTask();
    }

    public void logout(final String tip) {
        logoutInternal(tip, false);
    }

    // reason 为 2 时直接跳转登录页
    public void logoutWithReason(final String tip, int reason) {
        // Any other reason behaves exactly like logout(tip).
        logoutInternal(tip, reason == 2);
    }

    public void sendLogoutMessage(final String message) {
        sendMessage(message, -1);
    }

    /**
     * Logs nothing out itself. It posts what=1004 with the message as obj to AppSdk.handler, and
     * that handler's treatment of 1004 decides the outcome.
     */
    public void sendMessage(final String message, int arg1) {
        Message msg = new Message();
        msg.what = 1004;
        msg.obj = message;
        msg.arg1 = arg1;
        AppSdk.handler.sendMessage(msg);
    }

    /**
     * Runs the same teardown with no login screen, notification or tip, also logs out of
     * AadLoginManager, and calls logoutSdk synchronously. It returns true only for a result of 0;
     * forceLogout=true always gives true unless an exception propagates.
     */
    public boolean logoutSilently(boolean forceLogout) {
        EventBus.getDefault().removeAllStickyEvents();
        Context context = App.getInstance().getAppContext();
        stopBackgroundTasks();
        releaseCallResources(context);

        AadLoginManager.getInstance().logout();

        int result = logoutSdk(true, forceLogout);
        return result == 0;
    }

    /**
     * 4000 opens the login screen directly. 4002 tears down, queues the logout, finishes
     * activities and keeps the tip, with no screen and no notification. 4001 does the same, plus
     * it cancels notifications and posts a login notification. Any other type does nothing.
     */
    public void logoutByType(String tip, int logoutType) {

        Logger.debug("logoutType msg=%s type=%d", tip, logoutType);
        Context context = App.getInstance().getAppContext();

        switch (logoutType) {
            case 4000:
                logoutInternal(tip, true);
                break;
            case 4002:
                EventBus.getDefault().removeAllStickyEvents();
                stopBackgroundTasks();
                releaseCallResources(context);
                runLogoutTask();
                AppManager.finishAllExceptLogin();
                if (!TextUtils.isEmpty(tip)) {
                    EventBus.getDefault().postSticky(new LogoutTipEvent(tip));
                }
                break;
            case 4001:
                NotificationUtils.cancelAllNotifications(context);
                EventBus.getDefault().removeAllStickyEvents();
                stopBackgroundTasks();
                releaseCallResources(context);
                runLogoutTask();
                AppManager.finishAllExceptLogin();
                new NotificationHelper().notifyLogin(context, tip);
                if (!TextUtils.isEmpty(tip)) {
                    EventBus.getDefault().postSticky(new LogoutTipEvent(tip));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns without starting anything when the current activity's simple class name matches
     * LoginActivity, which prevents a duplicate. NEW_TASK lets the application context start an
     * activity, and CLEAR_TASK empties the back stack. A null tip adds no "msg" extra.
     */
    public void openLoginScreen(Context context, String tip) {
        App app = App.getInstance();
        if (app.getActivity() != null) {
            if (app.getActivity().getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
                Logger.info("logoutStartLoginActivity return");
                return;
            }
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (tip != null) {
            intent.putExtra("msg", tip);
        }
        context.startActivity(intent);
    }
}
