/*
 * Application-wide lifecycle callbacks that tell foreground from background using a
 * started-activity counter, and run app chores on each change. Each resume schedules a background
 * check that can reopen the call screen, stores the resumed activity in App, and may prompt an
 * account switch from the clipboard or a pending QR code. It also rotates log files and deletes
 * downloaded packages. The first start from a count of 0 refreshes the network, calls
 * AppSdk.registerSipHandler and clears the crash guard. The stop that returns the count to 0
 * surfaces active calls, starts the idle timer and sets the crash guard again.
 */
package app.eventbus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.login.LoginInfoView;
import com.jaltalin.linkus.business.login.SwitchLoginActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.InCallModel;

import app.call.AccountManager;
import app.call.CallManager;
import app.call.ConferenceManager;
import app.call.GdprDialog;
import app.call.LoginManager;
import app.call.WakeController;
import app.call.FloatWindowHelper;

import app.brand.RegionBrandInfo;

import app.manager.AppManager;
import app.manager.ErrorReporter;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.concurrent.FutureTask;

import event.HomeKeyEvent;

import app.task.TaskPoolManager;

import log.Logger;

public class AppActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; 0 or below means no
     * activity is started. Lifecycle callbacks run on the main thread.
     */
    private int startedActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.info("Activity lifecycle: %s onCreated", activity.getLocalClassName());
        DeviceTypeUtils.adaptActivity(activity);
        //初始化网络状态
        App.getInstance().setNetworkReady(true);
        AppManager.addActivity(activity);//把当前Activity存入栈中
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.info("Activity lifecycle: %s onDestroyed", activity.getLocalClassName());
        // While App reports an ANR, destroyed activities stay registered in AppManager.
        if(!App.getInstance().isAnrReported()){
            AppManager.removeActivityRef(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.info("Activity lifecycle: %s onPaused", activity.getLocalClassName());
    }

 /**
  * The check runs on TaskPoolManager rather than in the resume callback. jumpToCallActivity clears
  * the pool's call-task entry when it finishes.
  */
 private void scheduleCallJumpCheck(Activity currentActivity, Activity lastActivity) {
  FutureTask<Void> task = new FutureTask<>(() -> jumpToCallActivity(currentActivity, lastActivity));
  TaskPoolManager.getInstance().submitCall(task);
 }

 /**
  * try-finally保证任务队列正常移除
  */
 private static Void jumpToCallActivity(Activity currentActivity, Activity lastActivity) throws Exception {
  try {
   LinkedList<InCallModel> inCallModelList = CallManager.getInstance().getCalls();
   boolean currentActivityIsCallActivity;
   boolean lastActivityIsCallActivity;

   currentActivityIsCallActivity = currentActivity instanceof CallContainerActivity;
   lastActivityIsCallActivity = lastActivity instanceof CallContainerActivity;
   // A lone conference call with no current conference does not count as in a call; a plain call
   // with an empty conf id does.
   boolean inCall = CollectionUtils.isNotEmpty(inCallModelList)
           && (TextUtils.isEmpty(inCallModelList.getFirst().getConfId())
           || ConferenceManager.getInstance().getCurrentConference() != null);

   Logger.info("jump2Call incall:%b, currIsCallActivity:%b, lastIsCallActivity:%b",
           inCall, currentActivityIsCallActivity, lastActivityIsCallActivity);
   // The call screen reopens only when it is not the resumed activity and the float window is
   // hidden. The previous activity must also not be the call screen, unless a microphone intent is
   // pending. Example: leaving the call screen for another screen with no pending intent causes no
   // jump back.
   if (inCall && !currentActivityIsCallActivity
           && !FloatWindowHelper.getInstance().isFloatWindowShowing()
           && (!lastActivityIsCallActivity || CallManager.getInstance().getMicroPhoneIntent() != null)) {
    CallManager.getInstance().startCallActivity(currentActivity, null);
   }
  } catch (Exception e) {
   ErrorReporter.report(e, "onActivityResumed");
  } finally {
   TaskPoolManager.getInstance().removeCallTask();
  }
  return null;
 }

 @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // The previous activity is read from App before setActivityRef replaces it. Swapping these
        // two lines would pass the resumed activity as both arguments.
        scheduleCallJumpCheck(activity, App.getInstance().getActivity());
        App.getInstance().setActivityRef(new SoftReference<>(activity));
        Logger.info("Activity lifecycle: %s onResumed", activity.getLocalClassName());
        checkSwitchLoginOnResume(activity);
        rotateLogFiles();

        // While the screen is locked, notifications are left in place.
        if (!ScreenUtils.isScreenLocked(activity)) {
            NotificationUtils.cancelAllNotifications(activity);
        }

        // onActivityStarted runs before this and clears the crash guard when the app comes to the
        // foreground, so the guard is normally off here.
        if (!App.getInstance().isCrashGuardEnabled() && !GdprDialog.getInstance().isShowing() && ImCache.isShowIm() && App.getInstance().isCallKitActive()) {
            NIMSDK.getMsgService().setChattingAccount("all", SessionTypeEnum.None);
        }

        WakeController.getInstance().wake(activity);

        AudioManager audioManager = (AudioManager) App.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            Logger.info("onActivityResumed speakerOn:" + audioManager.isSpeakerphoneOn()+ " mode:" + audioManager.getMode());
        }

        // 悬浮窗跟随页面走
        if (!(activity instanceof CallContainerActivity) && FloatWindowHelper.getInstance().isFloatWindowShowing()) {
            FloatWindowHelper.getInstance().createFloatWindow(App.getInstance().getAppContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.info("Activity lifecycle: %s onStarted", activity.getLocalClassName());
        // Using <= 0 also treats a count pushed below zero as background, so foreground setup
        // still runs.
        if (startedActivityCount <= 0) {
            Logger.info("app在前台");

            NetworkUtils.refreshNetworkState();
            AppSdk.registerSipHandler();
            App.getInstance().setCrashGuardEnabled(false);
        }
        startedActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.info("Activity lifecycle: %s onStopped", activity.getLocalClassName());
        // The count is decremented before the check, so the last stop sees 0.
        --startedActivityCount;

        if (startedActivityCount <= 0) {
            Logger.info("app在后台");
            // With calls active, going to the background posts a HomeKeyEvent on EventBus and
            // shows the call notification.
            if (CallManager.getInstance().hasCalls()) {
                HomeKeyEvent nokEvent = new HomeKeyEvent();
                EventBus.getDefault().post(nokEvent);
                CallManager.getInstance().showCallNotification(activity, false);
            }

            if (!GdprDialog.getInstance().isShowing() && ImCache.isShowIm() && App.getInstance().isCallKitActive()) {
                // The chatting account is cleared only when push do-not-disturb is off and the
                // stored syncStatus reads "SYNC_COMPLETED". A missing value defaults to
                // "BEGIN_SYNC" and blocks it.
                NoDisturbConfig config = NIMClient.getService(MixPushService.class).getPushNoDisturbConfig();
                boolean openDnd = config != null && config.isOpen();
                String syncStatus = SpUtils.getString(activity, "syncStatus", "BEGIN_SYNC");
                if (!openDnd && "SYNC_COMPLETED".equals(syncStatus)) {
                    NIMSDK.getMsgService().setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
                }
            }

            WakeController.getInstance().startIdleTimer();
            NetworkUtils.refreshNetworkState();
            App.getInstance().setCrashGuardEnabled(true);
        }
    }

    // 日志文件过大时重命名备份，并清理下载的安装包
    private void rotateLogFiles() {
        File logFile;
        String path = ErrorReporter.getRootPath();
        // crash.txt is backed up once it exceeds 5 * 1024 = 5,120 bytes, far below the sys.log
        // limit. Both checks run on every resume.
        long crashSize = FileUtils2.getFileSize(path + "/log/crash.txt");
        if (crashSize > 5 * 1024) {
            logFile = new File(path + "/log/crash.txt");
            logFile.renameTo(new File(path + "/log/crash_copy.txt"));
        }
        // sys.log is rotated based on its own size, above 5 * 1024 * 1024 =
        // 5,242,880 bytes.
        if (FileUtils2.getFileSize(path + "/log/sys.log") > 5 * 1024 * 1024) {
            File sysLogFile = new File(path + "/log/sys.log");
            sysLogFile.renameTo(new File(path + "/log/sys_copy.log"));
        }
        deleteDownloadedApks();
    }

    /**
     * Checks only files directly in the root folder, not subfolders. Names are matched on the
     * suffix without a dot, so "update.zip" and a file named "myzip" are both deleted. A null root
     * path logs and returns.
     */
    private void deleteDownloadedApks() {
        String filePath = ErrorReporter.getRootPath();
        if (filePath == null) {
            Logger.info("listFileToDeleteDownApk filePath = null");
            return;
        }
        File fileInFolder = new File(filePath);
        if (fileInFolder.exists()) {
            File[] list = fileInFolder.listFiles();
            if (list != null && list.length != 0) {
                for (File file : list) {
                    if (!file.isDirectory()) {
                        String absolutePath = file.getAbsolutePath();
                        if (absolutePath.endsWith("apk")) {
                            file.delete();
                        }
                        if (absolutePath.endsWith("zip")) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    private void checkSwitchLogin(Activity context) {

        AccountModel lastLoginAccountModel = LoginManager.getInstance().loginFromClipboard(context, true);

        promptSwitchLogin(context, lastLoginAccountModel);
    }

    /**
     * A null account does nothing. For alt-port partner brands, the public IP replaces pbxidentify
     * before isCurrentAccount compares accounts. The current account gets a confirm dialog and any
     * other account a login-info dialog. Confirming either one starts SwitchLoginActivity.
     */
    private void promptSwitchLogin(Activity context, AccountModel accountModel) {
        if (accountModel != null) {
            Logger.debug("switchLogin:" + accountModel);

            if (RegionBrandInfo.isAltPortPartner()) {
                accountModel.setPbxidentify(accountModel.getPublicIP());
            }
            if (AccountManager.getInstance().isCurrentAccount(accountModel)) {
                String msg = context.getString(R.string.login_tip_switch_link_same);
                LoginManager.getInstance().showConfirmDialog(context, msg,
                        (dialog, which) -> switchToAccount(context, accountModel, dialog, which));
            } else {
                LoginManager.getInstance().showLoginInfoDialog(context, accountModel, new LoginInfoView.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        SwitchLoginActivity.startFromAccount(context, accountModel);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    /**
     * dialog and which are unused; the signature fits the confirm dialog's click listener.
     */
    private static void switchToAccount(Activity context, AccountModel accountModel, DialogInterface dialog, int which) {
        SwitchLoginActivity.startFromAccount(context, accountModel);
    }

    private void checkSwitchLoginOnResume(Activity activity) {
        String activityName = activity.getClass().getName();
        // These screens are matched by full class-name strings, so renaming those classes would
        // stop this skip.
        if (activityName.equals("com.jaltalin.linkus.business.WelcomeActivity")
                || activityName.equals("com.jaltalin.linkus.business.login.LoginActivity")
                || activityName.equals("com.jaltalin.linkus.business.login.SwitchLoginActivity")) {
            return;
        }
        if (CallManager.getInstance().hasCalls()) {
            return;
        }
        if (TextUtils.isEmpty(LoginManager.getInstance().getPendingQrCode())) {
            if (GdprDialog.getInstance().isShowing()) {
                return;
            }
            // Posting to the decor view defers the clipboard check until after this resume
            // callback returns.
            activity.getWindow().getDecorView().post(() -> checkSwitchLogin(activity));
        } else {
            if (GdprDialog.getInstance().isShowing()) {
                return;
            }

            // A pending QR code is parsed and prompted at once instead of reading the clipboard.
            AccountModel account = LoginManager.getInstance().parseQrCodeLogin(activity, LoginManager.getInstance().getPendingQrCode(), true);
            promptSwitchLogin(activity, account);
        }
    }

}
