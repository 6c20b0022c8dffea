/*
 * Sets up the application in the main process and keeps the runtime flags that other components
 * read. Every process first initializes preferences, error reporting, logging and InitHelper. The
 * main process then runs a long, ordered chain in onCreate: database, event bus, SIP stack, push,
 * IM, crash and ANR reporting, the network monitor and broadcast receivers. Most of the SDK and
 * reporting steps run only when GdprDialog.isRequired() is false. The core process only
 * initializes Firebase. Network changes run on the SDK task pool, re-log into the SIP SDK and post
 * a ConnectionChangeEvent. Telephony call-state callbacks go through onCallStateChanged2 to the
 * registered PhoneCallListener.
 */
package com.jaltalin.linkus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.tencent.bugly.crashreport.CrashReport;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.ImPushTokenHandlerImpl;
import com.jaltalin.linkus.im.NimPushContentProvider;
import com.jaltalin.linkus.im.NimSDKOptionConfig;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.api.UIKitOptions;
import com.jaltalin.linkus.im.business.contact.core.query.PinYin;
import com.jaltalin.linkus.im.business.session.helper.TeamNotificationHelper;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.PhoneCallListener;
import com.jaltalin.linkus.libs.utils.InitHelper;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.PrefsUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.TextHelper;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.AppInfoUtil;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.MediaButtonReceiver;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ImInfoModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.utils.receiver.LanguageChangeReceiver;
import com.jaltalin.linkus.utils.receiver.LockScreenReceiver;
import com.jaltalin.linkus.utils.receiver.TimeZoneReceiver;

import app.call.AccountManager;
import app.call.CallManager;
import app.call.GdprDialog;
import app.call.LoginManager;
import app.call.MobileContactManager;
import app.call.CommonVersionManager;
import app.call.VideoCallManager;

import app.call2.CallScene;

import app.eventbus.AppActivityTracker;
import app.eventbus.EventBusSubscriberIndex;

import app.manager.AppManager;
import app.manager.ErrorReporter;

import app.brand.CallToneManager;
import brand.NetworkMonitor;
import brand.NetworkState;
import app.brand.RegionBrandInfo;

import app.push.PushCallback;
import app.push.PushHandler;
import app.push.PushMessage;
import app.push.PushMessageHandler;

import app.task.TaskPoolManager;

import monitor.ImConfig;
import monitor.ImSdk;

import guard.SafeModeCallback;
import guard.SafeModeGuard;

import config.AutoAnswerConfig;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import event.ConnectionChangeEvent;
import event.ImInitEvent;
import event.MobileChangeEvent;
import event.VersionChangeEvent;

import result.VoidResult;

import database.AppDatabase;

import me.jessyan.autosize.AutoSize;
import me.weishu.reflection.Reflection;

import anr.AnrEvent;
import anr.AnrWatchdog;

import sdkinit.ImInitListener;

import config.PromptConfig;

import log.Logger;

import v4.DownloadHelper;
import v4.NoHttpConfig;

import prompt.PromptUtils;

import startup.StartupHelper;

public class App extends Application {
    /**
     * The SIP, IM and network readiness flags are only stored here. Other components set and read
     * them through the accessors, and no code in this class changes them.
     */
    private boolean sipReady = false;
    private boolean imReady = false;
    private boolean networkReady = false;

    /**
     * isForceOffline combines this flag with live connectivity, so the app counts as offline when
     * this flag is set or when no network is connected.
     */
    private boolean forceOffline = false;

    public boolean isVoipEnabled() {
        return voipEnabled;
    }

    public void setVoipEnabled(boolean voipEnabled) {
        this.voipEnabled = voipEnabled;
    }

    /**
     * Besides being logged in, this flag is the other condition that lets onNetworkChanged run a
     * SIP relogin.
     */
    private boolean voipEnabled = false;
    private boolean lifecycleReady = true;
    /**
     * Starts true. When it is false, onMayBeBlackScreen passes a "black screen" RuntimeException
     * to the previously installed default handler before the app exits.
     */
    private boolean crashGuardEnabled = true;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String key) {
        this.appKey = key;
    }

    private String appKey;
    private boolean anrReported = false;
    /**
     * Atomic so it can be set and read from different threads, such as the SDK pool and the main
     * thread, without extra locking.
     */
    private final AtomicBoolean networkAvailable = new AtomicBoolean(false);
    // 当前是否有系统通话(振铃或摘机时为true)
    private boolean inCall = false;
    /**
     * Set to true once IM main-process init succeeds. After that, initIm2 only logs in again
     * instead of re-initializing the SDK, and applyPushInfo toggles MixPush off and on.
     */
    private boolean callKitActive = false;
    // 系统通话状态变化计数，空闲时清零
    private int callCount = 0;
    /**
     * Starts true, so the first network-change relogin only clears this flag. From then on, each
     * relogin also calls AppSdk3.handleIpChange.
     */
    private final AtomicBoolean reloginPending = new AtomicBoolean(true);
    private PhoneCallListener callStateListener;
    /**
     * Keeps the telephony registration to at most one. Register only runs at 0 and unregister only
     * runs above 0, so repeated calls in either direction do nothing.
     */
    private int phoneRegisterCount = 0;
    
    /**
     * Holds the activity through a SoftReference, so the activity can still be reclaimed under
     * memory pressure and getActivity may return null.
     */
    private SoftReference<Activity> activityRef;
    /**
     * Assigned only in the main-process branch of onCreate; until then, and in other processes,
     * getAppContext returns null.
     */
    private Context appContext;
    @SuppressLint("StaticFieldLeak")
    private static App instance;

    /**
     * Creates the log directory under the ErrorReporter base dir and starts Logger with the
     * main-process flag. Native SDK and pjsip log files are enabled only when the base dir exists
     * and its path is not empty; otherwise the failure is only logged.
     */
    private void initLog() {
        String sdkLogPath = ErrorReporter.getBaseDir() + "/log";
        File logDir = new File(sdkLogPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        Logger.init(ScreenUtils.isMainProcess(this), sdkLogPath);
        Log.e("App", "initLog: " + new File(sdkLogPath).exists() + "  " + new File(ErrorReporter.getBaseDir()).exists());
        //初始化SDK日志路径
        if (new File(ErrorReporter.getBaseDir()).exists() && !TextUtils.isEmpty(ErrorReporter.getBaseDir())) {
            ErrorReporter.enableNativeLogs(sdkLogPath, "/sdk.log", "/pjsip.log");
        } else {
            Logger.info("创建本地存储目录失败");
        }
    }

    /**
     * 解除通话状态监听
     */
    private void unregisterCallStateListener() {
        // Returns early when nothing is registered, so an extra call cannot drive the counter
        // below zero.
        if(phoneRegisterCount == 0){
            return;
        }
        Logger.info("unRegisterCallStateListener  phoneRegisterCount=" + phoneRegisterCount);
        phoneRegisterCount--;
        TelephonyManager telManager = (TelephonyManager) getInstance().getAppContext().getSystemService(Service.TELEPHONY_SERVICE);
        // Uses the same API split as registration. On 31 and above the callback object is removed,
        // but only while READ_PHONE_STATE is granted; below 31 the listener is switched to
        // LISTEN_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(getInstance().getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telManager.unregisterTelephonyCallback(callStateCallback);
            }
        } else {
            telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Runs once: after the first call, the "login_mode" key exists and later calls return at once.
     * If there is no active account, nothing is written, so the check runs again on the next
     * launch.
     */
    private void initLoginMode() {
        if (PrefsUtils.contains("login_mode")) {
            return;
        }
        AccountModel accountModel = AccountManager.getInstance().getActiveAccount();
        if (accountModel == null) {
            return;
        }
        String localIP = accountModel.getLocalIP();
        String publicIP = accountModel.getPublicIP();
        String publicPort = accountModel.getPublicPort();
        int remoteServerPort = RegionBrandInfo.getServerPort();
        // Example: an account with an empty local IP, a public IP that passes isIpAddress, and a
        // public port "5060" when RegionBrandInfo.getServerPort() returns 5060. That account
        // stores mode "lcs" and copies the public IP to "pxb_identify". Any mismatch stores
        // "custom".
        boolean isCustomEnv = TextUtils.isEmpty(localIP) && InputFilterFactory.isIpAddress(publicIP) && String.valueOf(remoteServerPort).equals(publicPort);
        if (isCustomEnv) {
            PrefsUtils.putString("login_mode", "lcs");
            Logger.info("initLoginMode newPbxidentify=%s", publicIP);
            PrefsUtils.putString("pxb_identify", publicIP);// 将ip地址设置到pbx_identify
        } else {
            PrefsUtils.putString("login_mode", "custom");
        }
    }

    /**
     * Configures the download client with 30-second connect and read timeouts and 2 retries.
     */
    private void initNetworkClient() {
        DownloadHelper.initialize(NoHttpConfig.builder(this)
                .setConnectTimeout(30 * 1000)
                .setReadTimeout(30 * 1000)
                .setRetryCount(2)
                .build());
    }

    /**
     * Replays a saved push token and mode into the SDK at startup without asking it to reload. If
     * either value is empty, nothing is sent. ActivityMgr is initialized only for
     * private-cloud-only builds, and before the token check.
     */
    private void restorePushInfo() {
        if(RegionBrandInfo.isPrivateCloudOnly()){
            ActivityMgr.INST.init(this);
        }
        String pushToken = PrefsUtils.getString(this, "sp_push_token", "");
        String pushMode = PrefsUtils.getString(this, "sp_push_mode", "");
        if (TextUtils.isEmpty(pushToken) || TextUtils.isEmpty(pushMode)) {
            return;
        }
        Logger.info("pushMode==" + pushMode + " pushToken==" + pushToken);
        applyPushInfo(pushMode, pushToken, false);
    }

    /**
     * In the main process, the default uncaught-exception handler is replaced by one that saves a
     * crash log and exits the app. Any other process gets the SafeModeGuard setup instead. Crash
     * reporting is started in both cases.
     */
    public void initCrashHandler() {
        if (ScreenUtils.isMainProcess(this)) {
            Thread.setDefaultUncaughtExceptionHandler(App::handleUncaughtException);
        } else {
            initCrashGuard();
        }
        initCrashReport();
    }

    /**
     * NimUIKit must be initialized before SessionHelper and the push content provider are set up.
     * initIm calls this only after the account and PinYin setup.
     */
    private void initNimUIKit() {
        // 初始化UIKit
        NimUIKit.init(this, createUIKitOptions());
        // 会话窗口的定制
        SessionHelper.init();

        // 注册自定义推送消息处理
        NimUIKit.setCustomPushContentProvider(new NimPushContentProvider());
    }

    /**
     * Logs the standby bucket on API 28 and above; the log text carries its own legend of bucket
     * values.
     */
    private void logAppStandbyBucket() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) appContext.getSystemService(USAGE_STATS_SERVICE);
            int strandByBucket = usageStatsManager.getAppStandbyBucket();
            Logger.info("AppStandbyBucket=%d(EXEMPTED = 5; ACTIVE = 10; WORKING_SET = 20; FREQUENT = 30; RARE = 40; RESTRICTED = 45; NEVER = 50;)", strandByBucket);

        }
    }

    private static void reportAnr(AnrEvent event) {
        ErrorReporter.report(event, "ANR");
    }

    /**
     * Called by the IM SDK when main-process init finishes. A null or false result stops here. On
     * success the order is: set the flag, announce ImInitEvent, set up the UI kit and filters,
     * then log in.
     */
    private void onImMainProcessInitComplete(Boolean success) {
        if (success == null || !success) {
            return;
        }
        setCallKitActive(true);
        EventBus.getDefault().post(new ImInitEvent());
        initIm();
        ImCache.loginIm(0);
    }

    /**
     * Registered as the IM message filter in initIm. It returns true for three cases: a
     * team-update that is not a name edit, a team-leave that involves neither the creator nor the
     * leaver as the current account, and a kick where neither the owner nor the kicked target is
     * the current account. Every other attachment returns false.
     */
    private static boolean shouldNotify(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        if (attachment instanceof UpdateTeamAttachment) {// 修改群名称通知过滤
            UpdateTeamAttachment updateTeamAttachment = (UpdateTeamAttachment) attachment;
            String updateTeamAttachmentStr = JSON.toJSONString(updateTeamAttachment.getUpdatedFields());
            Logger.debug("UpdateTeamAttachment 具体更新内容 ---- >" + updateTeamAttachmentStr);
            try {
                // Example: if Extension holds {"isEditedName":1}, this returns false and any other
                // number returns true. If Extension is missing, unparsable or lacks the key, an
                // exception is thrown, caught, and the method falls through to return true.
                int isEditedName = JSON.parseObject(JSON.parseObject(updateTeamAttachmentStr).getString("Extension")).getInteger("isEditedName");
                return isEditedName != 1;
            } catch (com.alibaba.fastjson.JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return true;
        } else if (attachment instanceof LeaveTeamAttachment) {
            String fromAccount = message.getFromAccount();
            String teamId = message.getSessionId();
            // The team creator comes from the local team provider, looked up by the session id,
            // which is the team id.
            String teamOwner = NimUIKit.getTeamProvider().getTeamById(teamId).getCreator();
            String loginAccount = ImCache.getAccount();
            return !(TextUtils.equals(teamOwner, loginAccount) || TextUtils.equals(fromAccount, loginAccount));
        } else if (attachment instanceof MemberChangeAttachment) {// 踢出群聊通知隐藏
            MemberChangeAttachment memberChangeAttachment = (MemberChangeAttachment) attachment;
            NotificationType notificationType = memberChangeAttachment.getType();
            if (NotificationType.KickMember == notificationType) {
                // The kicked targets are joined into one string, so only a kick of exactly the
                // current account matches the login account.
                String account = TeamNotificationHelper.buildMemberListAccount(memberChangeAttachment.getTargets(), null);
                String teamId = message.getSessionId();
                String teamOwner = NimUIKit.getTeamProvider().getTeamById(teamId).getCreator();
                String loginAccount = ImCache.getAccount();
                return !(TextUtils.equals(teamOwner, loginAccount) || TextUtils.equals(account, loginAccount));
            }
        }
        return false;
    }

    /**
     * Main-process last resort: writes the crash to the log folder, then exits through AppManager.
     * The exception is not passed on to any earlier handler.
     */
    private static void handleUncaughtException(Thread thread, Throwable ex) {
        FileUtils2.saveCrashLog(App.getInstance().getAppContext(), ex, ErrorReporter.getBaseDir() + "/log");
        AppManager.exitApp();
    }

    /**
     * Runs as a FutureTask on the SDK pool. The sticky ConnectionChangeEvent(1) is posted even
     * when logged out. Relogin needs a login or enabled VoIP. Any failure is reported rather than
     * thrown, and the finally block always releases the pool slot taken by submitSdk.
     */
    private Void onNetworkChanged() throws Exception {
        try {
            // 网络变更通知，当前app无登录情况下也需要发送
            EventBus.getDefault().postSticky(new ConnectionChangeEvent(1));
            if (LoginManager.getInstance().isLoggedIn() || App.getInstance().isVoipEnabled()) {
                reloginOnNetworkChange();
            }
            InCallModel callModel = CallManager.getInstance().getFirstCall();
            // Relies on CallScene declaration order: only scenes declared after Voice show the
            // mobile-data (WWAN) tip.
            if (VideoCallManager.getInstance().getVideoUiType(callModel).ordinal() > CallScene.Voice.ordinal()) {
                VideoCallManager.getInstance().showWwanTip();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "NetworkStatusCallback");
        } finally {
            TaskPoolManager.getInstance().removeSdkTask();
        }
        return null;
    }

    /**
     * Type NONE is ignored, and every other network type schedules a full network check on the SDK
     * pool. It returns null because the listener type expects a VoidResult.
     */
    private VoidResult onNetworkTypeChanged(NetworkState state) {
        Logger.info("网络类型[监听]= " + state.getTypeValue());
        if (state.getTypeValue() != NetworkState.Type.NONE.getValue()) {
            scheduleNetworkCheck();
        }
        return null;
    }

    /**
     * Only logs and re-posts the sticky ConnectionChangeEvent(1); relogin work is driven by the
     * type listener instead.
     */
    private static VoidResult onNetworkConnectedChanged(Boolean connected) {
        Logger.info(("网络是否已连接[监听]= " + connected));
        EventBus.getDefault().postSticky(new ConnectionChangeEvent(1));
        return null;
    }

    /**
     * Only logs the outcome of the Firebase token deletion started in checkVersionUpgrade.
     */
    private static void onDeleteTokenComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            Logger.info("FirebaseMessaging deleteToken success");
        } else {
            Logger.info("FirebaseMessaging deleteToken failed");
        }
    }

    /**
     * Wraps onNetworkChanged in a FutureTask and submits it to the SDK executor, so network
     * handling stays off the caller's thread.
     */
    private void scheduleNetworkCheck() {
        FutureTask networkTask = new FutureTask<>(this::onNetworkChanged);
        TaskPoolManager.getInstance().submitSdk(networkTask);
    }

    /**
     * Resets the network timestamp to 0 and re-caches the login for the current network type. The
     * first call after startup only clears reloginPending; every later call also reports an IP
     * change. The SIP handler is registered again at the end in both cases.
     */
    private void reloginOnNetworkChange() {
        Logger.info("networkChangeLogin");
        int networkType = NetworkUtils2.getNetworkType(appContext);
        NetworkUtils.setTimestamp(0L);
        AppSdk.cacheLogin(networkType);
        if (App.getInstance().isReloginPending()) {
            App.getInstance().setReloginPending(false);
        } else {
            AppSdk3.handleIpChange();
        }
        AppSdk.registerSipHandler();
    }

    /**
     * Runs only when nothing is registered yet. On API 31 and above it needs READ_PHONE_STATE and
     * delivers callbacks on the main executor; without the permission the counter still rises but
     * nothing is registered. Below 31 it uses the legacy listen call.
     */
    private void registerCallStateListener() {
        if (phoneRegisterCount > 0) {
            return;
        }
        Logger.info("registerCallStateListener  phoneRegisterCount=" + phoneRegisterCount);
        phoneRegisterCount++;
        TelephonyManager telManager = (TelephonyManager) getInstance().getAppContext().getSystemService(Service.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// android api 31 平台 （android 12）
            if (ContextCompat.checkSelfPermission(getInstance().getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telManager.registerTelephonyCallback(getInstance().getAppContext().getMainExecutor(), callStateCallback);
            }
        } else {
            telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Listens for screen on, screen off and user-present (unlock), all handled by one
     * LockScreenReceiver.
     */
    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);

        IntentUtils.registerReceiver(this, new LockScreenReceiver(), screenFilter);
    }

    /**
     * IM images, audio and logs are cached in an "im" subfolder of the app cache dir.
     */
    private UIKitOptions createUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // 设置app图片/音频/日志等缓存目录
        options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(this) + "/im";
        return options;
    }

    private void registerTimeZoneReceiver() {
        IntentFilter timezoneFilter = new IntentFilter();
        timezoneFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        IntentUtils.registerReceiver(this, new TimeZoneReceiver(), timezoneFilter);
    }

    /**
     * Combines TelephonyCallback with its CallStateListener interface, so one object can be passed
     * to registerTelephonyCallback and still receive call-state changes.
     */
    @RequiresApi(api = 31)
    private abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

    /**
     * Handler() binds to the looper of the thread that constructs the App. When the contacts
     * change, the cached phone contacts are cleared before MobileChangeEvent is posted, so
     * listeners reload fresh data.
     */
    private final ContentObserver mobileContactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.info("手机联系人信息变更 MobileContact onChange selfChange=%b", selfChange);
            MobileContactManager.getInstance().clearCache();
            //同步通讯录或页面需要监听该事件
            EventBus.getDefault().post(new MobileChangeEvent());
        }
    };

    /**
     * Created only on API 31 and above and null otherwise; register and unregister use it only
     * under the same version check.
     */
    private final CallStateCallback callStateCallback = Build.VERSION.SDK_INT >= 31 ? new CallStateCallback() {
        @Override
        public void onCallStateChanged(int state) {
            onCallStateChanged2(state);
        }
    } : null;

    /**
     * Below API 29, callbacks arrive on the constructing thread's looper. On 29 and 30 they arrive
     * on the SDK executor. On 31 and above this field is null and callStateCallback is used
     * instead. All three paths funnel into onCallStateChanged2.
     */
    private final PhoneStateListener phoneStateListener = Build.VERSION.SDK_INT < 29 ? new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            onCallStateChanged2(state);
        }
    } : Build.VERSION.SDK_INT < 31 ? new PhoneStateListener(TaskPoolManager.getInstance().getSdkExecutor()) {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            onCallStateChanged2(state);
        }
    } : null;

    /**
     * onCreate's main-process branch assigns this field. A null field here leads to a new App
     * being constructed and stored.
     */
    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * Example: an incoming call goes RINGING (count 1), then OFFHOOK (count 2), then IDLE, which
     * calls onMultiCallEnded. An outgoing call goes OFFHOOK (count 1), then IDLE, which calls
     * onSingleCallEnded. inCall is updated even when no listener is set.
     */
    private void onCallStateChanged2(int state) {
        Logger.info("PhoneStateListener onCallStateChanged state=%d", state);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                //来电开始
                if (callStateListener != null) {
                    callCount++;
                    callStateListener.onRinging();
                }
                inCall = true;
                // Posts a plain String event, so only subscribers that take a String receive it.
                EventBus.getDefault().post("系统来电");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://接听或者拨号
                if (callStateListener != null) {
                    callCount++;
                    callStateListener.onOffhook();
                }
                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (callStateListener != null) {
                    if(callCount==1){
                        callStateListener.onSingleCallEnded();
                    }else if(callCount==2){
                        callStateListener.onMultiCallEnded();
                    }
                    callCount = 0;
                }
                inCall = false;
                break;
            default:
                break;
        }
    }

    /**
     * Registers the device model string in every case. The device ID and Firebase init happen only
     * when GDPR consent is not required. The crash callbacks add device info, thread count and FD
     * count, plus UTF-8 extra info bytes; if building the extra info fails, null is returned so
     * the report still goes out.
     */
    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // 设置设备型号信息（机型、系统，版本）
        strategy.setDeviceModel(Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE);
        if (!GdprDialog.getInstance().isRequired()) {
            strategy.setDeviceID(ErrorReporter.getDeviceId(this));
            FirebaseApp.initializeApp(this);
        }
        // 拓展bugly崩溃信息
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int i, String s, String s1, String s2) {
                Map<String, String> extras = AppInfoUtil.getDeviceInfo();
                extras.put("ThreadCount", AppInfoUtil.getThreadCount() + "");
                extras.put("FDCounts", AppInfoUtil.getFdCount() + "");
                return extras;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStackTrace) {
                try {
                    return AppInfoUtil.getExtraInfo().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Logger.error(e, "onCrashHandleStart2GetExtraDatas");
                }
                return null;
            }
        });
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * CallKit starts only when the "Call_kit" preference is on and, on API 26 and above,
     * READ_PHONE_NUMBERS is granted.
     */
    private void initCallKit() {
        boolean callKitEnable = PrefsUtils.getBoolean(this, "Call_kit", false);
        boolean callKitPermissionGrantd = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                ContextCompat.checkSelfPermission(App.getInstance().getAppContext(),
                        Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED;
        if (callKitEnable && callKitPermissionGrantd) {
            CallKitManager.init(this);
        }
    }

    private void initCrashGuard() {
        //主线程崩溃处理
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        SafeModeGuard.install(this, new SafeModeCallback() {


            @Override
            protected void onEnterSafeMode() {
                Logger.info("initCockroach onEnterSafeMode:");
            }

            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                Logger.info("initCockroach onUncaughtExceptionHappened");
                String causeMessage = throwable.getCause() == null ? "" : String.valueOf(throwable.getCause().getMessage());
                // A "no such table" message matches both checks: exitApp is requested first, then
                // the database is closed and reopened. Any other SQLiteException in the cause only
                // reopens the database.
                if (causeMessage.contains("com.tencent.wcdb.database.SQLiteException: no such table")) {
                    AppManager.exitApp();
                }
                if (causeMessage.contains("com.tencent.wcdb.database.SQLiteException")) {
                    AppDatabase.getInstance().closeDb();
                    AppDatabase.getInstance().reopenDb();
                }
                // Reporting is deferred to the main looper instead of running on the thread that
                // failed.
                new Handler(Looper.getMainLooper()).post(() -> {
                    reportException(throwable);
                });
            }

            private void reportException(Throwable throwable) {
                ErrorReporter.report(throwable, "onUncaughtExceptionHappened");

            }

            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                Logger.info("initCockroach onBandageExceptionHappened");

                String causeMessage = throwable.getCause() == null ? "" : String.valueOf(throwable.getCause().getMessage());
                if (causeMessage.contains("com.tencent.wcdb.database.SQLiteException: no such table")) {
                    AppManager.exitApp();
                }
                if (causeMessage.contains("com.tencent.wcdb.database.SQLiteException")) {
                    AppDatabase.getInstance().closeDb();
                    AppDatabase.getInstance().reopenDb();
                }
                ErrorReporter.report(throwable, "onBandageExceptionHappened");
            }

            @Override
            protected void onMayBeBlackScreen(Throwable e) {
                Logger.info("initCockroach onMayBeBlackScreen");
                Thread thread = Looper.getMainLooper().getThread();
                Logger.error(e, "initCockroach--->onMayBeBlackScreen:" + thread + "<---");
                if (!App.getInstance().isCrashGuardEnabled()) {
                    defaultHandler.uncaughtException(thread, new RuntimeException("black screen"));
                }
                AppManager.exitApp();
            }
        });
    }

    private void initLibraries() {
        // Creates the notification channels during startup, after the sticky startup
        // ConnectionChangeEvent has been posted.
        NotificationUtils.createNotificationChannels(this);
    }

    private void initEventBus() {
        // Zero core threads, at most 10, idle threads kept 60 s. The SynchronousQueue holds
        // nothing, so once 10 threads are busy the default policy rejects further async
        // deliveries. installDefaultEventBus must run before the first EventBus.getDefault().
        EventBus.builder().executorService(new ThreadPoolExecutor(0, 10, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                        new CollectionUtils.NamedThreadFactory("eventBusTask")))
                .addIndex(new EventBusSubscriberIndex()).installDefaultEventBus();
    }

    /**
     * Sets the default night mode to follow the system setting.
     */
    private void disableNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so Reflection.unseal with the base context comes before all other
        // setup in this class.
        super.attachBaseContext(base);
        Reflection.unseal(base);
    }

    /**
     * The IM account and locale are set only when cached IM info exists and its status says IM is
     * shown. PinYin init and validation come before the UI kit.
     */
    public void initIm() {
        ImInfoModel imInfo = ImCache.getImInfoModel();
        ImCache.setContext();
        if (imInfo != null && ImCache.isShowIm(imInfo.getImStatus())) {
            ImCache.setAccount(imInfo.getImId());
            ImCache.updateLocale();
        }
        // 拼音检索引擎初始化
        PinYin.init(this);
        PinYin.validate();

        initNimUIKit();
        //初始化消息提醒
        NoDisturbConfig config = NIMClient.getService(MixPushService.class).getPushNoDisturbConfig();
        // Notifications are turned off only when a no-disturb config exists and is open; a null
        // config leaves them on.
        NIMClient.toggleNotification(!(config != null && config.isOpen()));
        // 注册IM消息过滤器
        NIMSDK.getMsgService().registerIMMessageFilter(App::shouldNotify);
    }

    public void setActivityRef(SoftReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    /**
     * On a version-name change, the new name is stored, then each reset block runs when
     * TextHelper.isVersionLess reports that the stored old name crosses that block's threshold. On
     * a first install the stored name is null, so this block always runs.
     */
    public void checkVersionUpgrade() {
        String oldVersionName = PrefsUtils.getString(this, "appversion", null);
        int oldVersionCode = PrefsUtils.getInt(this, "appversioncode", -1);
        String newVersionName = AppInfoUtil.getVersionName(this);
        if (!newVersionName.equals(oldVersionName)) {
            Logger.info("updateAppVersion %s", newVersionName);
            PrefsUtils.putString(this, "appversion", newVersionName);
            if (TextHelper.isVersionLess("4.2.0", oldVersionName)) {
                CommonVersionManager.getInstance().resetExtVersion();
                CommonVersionManager.getInstance().resetPermissionVersion();
            }
            if (TextHelper.isVersionLess("4.4.3", oldVersionName)) {
                String ringPath = ErrorReporter.getBaseDir() + "/call_waiting.wav";
                FileUtils2.deleteFile(ringPath);
            }
            if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().isPCloud(LoginManager.getInstance().getLoginResultModel())
                    && TextHelper.isVersionLess("4.8.0", oldVersionName)) {
                CommonVersionManager.getInstance().resetExtVersion();
                CommonVersionManager.getInstance().resetPermissionVersion();
            }
            if (RegionBrandInfo.isReservedBrand() && TextHelper.isVersionLess("5.4.16", oldVersionName)) {
                // For reserved brands, the Firebase token is deleted asynchronously and the saved
                // push mode and token are removed, so restorePushInfo has nothing to replay on the
                // next start.
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(App::onDeleteTokenComplete);
                PrefsUtils.remove("sp_push_mode");
                PrefsUtils.remove("sp_push_token");
            }
            if (TextHelper.isVersionLess("5.8.0", oldVersionName)) {
                AutoAnswerConfig.getInstance().reset();
            }
        }
        int newVersionCode = AppInfoUtil.getVersionCode(this);
        // Example: a stored code of 120 and a current code of 121 store 121 and post a sticky
        // VersionChangeEvent(120). A first install stores the code but posts nothing, because the
        // old value is still -1.
        if (oldVersionCode != newVersionCode) {
            PrefsUtils.putInt(this, "appversioncode", newVersionCode);
            if (oldVersionCode > -1) {
                // 通知旧版本号，便于监听方进行升级处理
                EventBus.getDefault().postSticky(new VersionChangeEvent(oldVersionCode));
            }
        }
    }

    /**
     * Each text or push message becomes its own FutureTask on the SDK executor. Both handlers
     * report exceptions instead of throwing them, and always release the pool slot in finally.
     */
    public void registerImReceiver() {
        PushMessageHandler.getInstance().setCallback(new PushCallback() {
            private Void handleText(String text) throws Exception {
                try {
                    new PushHandler().handleIm(App.instance, text);
                } catch (Exception e) {
                    ErrorReporter.report(e, "receive IM");
                } finally {
                    TaskPoolManager.getInstance().removeSdkTask();
                }
                return null;
            }

            private Void handlePushMessage(PushMessage message) throws Exception {
                try {
                    new PushHandler().handlePush(App.instance, message);
                } catch (Exception e) {
                    ErrorReporter.report(e, "receive push");
                } finally {
                    TaskPoolManager.getInstance().removeSdkTask();
                }
                return null;
            }

            @Override
            public void onText(Context context, String text) {
                FutureTask<Void> imTask = new FutureTask<>(() -> handleText(text));
                TaskPoolManager.getInstance().submitSdk(imTask);
            }

            @Override
            public void onPushMessage(Context context, PushMessage message) {
                FutureTask<Void> pushTask = new FutureTask<>(() -> handlePushMessage(message));
                TaskPoolManager.getInstance().submitSdk(pushTask);
            }
        });
    }

    /**
     * Guarded by ImSdk.isInitialized, so repeated calls do not initialize the monitor SDK twice.
     */
    public void initMonitorSdk() {
        if (!ImSdk.isInitialized()) {
            ImConfig config = new ImConfig.Builder().build();
            ImSdk.init(new ImInitListener(App.this), config);
        }
    }

    public boolean isCrashGuardEnabled() {
        return crashGuardEnabled;
    }

    public boolean isLifecycleReady() {
        return lifecycleReady;
    }

    /**
     * Checks live connectivity on every call, using appContext from the main process.
     */
    public boolean isForceOffline() {
        return !NetworkUtils2.isNetworkConnected(appContext) || forceOffline;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable.get();
    }

    public boolean isAnrReported() {
        return anrReported;
    }

    public boolean isReloginPending() {
        return reloginPending.get();
    }

    public boolean isCallKitActive() {
        return callKitActive;
    }

    public boolean isImReady() {
        return imReady;
    }

    public boolean isInCall(){
        return inCall;
    }

    public void setSipReady(boolean sipReady) {
        this.sipReady = sipReady;
    }

    public boolean isSipReady() {
        return sipReady;
    }

    public boolean isNetworkReady() {
        return networkReady;
    }

    public void registerLocaleReceiver() {
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        IntentUtils.registerReceiver(this, new LanguageChangeReceiver(), localeFilter);
    }

    public void registerMediaButtonReceiver() {
        IntentFilter mediaButtonFilter = new IntentFilter();
        mediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        IntentUtils.registerReceiver(this, new MediaButtonReceiver(), mediaButtonFilter);
    }

    /**
     * Logs the current connection and type, then adds the two listeners. Type changes drive
     * relogin; connection changes only post events.
     */
    public void initNetworkMonitor() {
        NetworkMonitor monitor = NetworkMonitor.INSTANCE;
        monitor.init(getApplicationContext());
        Logger.info("网络是否连接= " + monitor.isConnected() + " & 网络类型= " + monitor.getCurrentState().getTypeValue());
        monitor.addTypeListener(this::onNetworkTypeChanged);
        monitor.addConnectedListener(App::onNetworkConnectedChanged);
    }

    public void onPostInit() {
    }


    public Context getAppContext() {
        return appContext;
    }

    public Activity getActivity() {
        // Returns null when no reference has been set or when the activity has already been
        // cleared.
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void setCrashGuardEnabled(boolean enabled) {
        this.crashGuardEnabled = enabled;
    }

    public void setLifecycleReady(boolean lifecycleReady) {
        this.lifecycleReady = lifecycleReady;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable.set(networkAvailable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsUtils.init(this);
        ErrorReporter.init(this);
        initLog();
        InitHelper.init(getApplicationContext(), GdprDialog.getInstance().isRequired());
        if (ScreenUtils.isMainProcess(this)) {
            appContext = getApplicationContext();
            Logger.info("创建主进程开始");
            long start = System.currentTimeMillis();
            disableNightMode();
            //弹窗控制
            PromptUtils.init(this, new PromptConfig());
            StartupHelper.init();
            initNetworkClient();
            String oldVersion = PrefsUtils.getString(this, "appversion", null);
            instance = this;
            initCallKit();
            // 注册监听每个activity的生命周期,便于堆栈式管理
            registerActivityLifecycleCallbacks(new AppActivityTracker());
            // 数据库初始化
            AppDatabase.getInstance().init(this, oldVersion);
            initEventBus();
            Logger.debug("eventbus 初始化结束");
            // 更换loginMode
            initLoginMode();
            Logger.info("数据迁移结束");
            AppSdk.initProjectPath();
            if (!GdprDialog.getInstance().isRequired()) {
                AppSdk.initAppInfo(this, LoginManager.getInstance().isLoggedIn() && !AppInfoUtil.getVersionName(this).equals(oldVersion));
                CrashReport.setDeviceId(appContext, ErrorReporter.getDeviceId(appContext));
                AutoSize.checkAndInit(this); // 初始化屏幕适配
            }
            AccountManager.getInstance().migrateAccountForVersion(oldVersion);
            // 启动后将本地存储的推送信息同步到SDK
            restorePushInfo();
            AppManager.startEventListener(this);
            if (!GdprDialog.getInstance().isRequired()) {
                AppSdk3.initPjsip(this);
                Logger.info("初始化pjsip结束");
                initCrashHandler();
                startAnrWatchdog();
                registerImReceiver();
                initNetworkMonitor();
                // 语言切换监听
                registerLocaleReceiver();
                // 注册耳机线监听器
                registerMediaButtonReceiver();
            }
            // 注册屏幕开关屏监听
            registerScreenReceiver();
            // 注册时区修改监听器
            registerTimeZoneReceiver();
            onPostInit();
            CallToneManager.init(this);
            if (!GdprDialog.getInstance().isRequired()) {
                // 版本升级逻辑放在 IM 初始化之前
                checkVersionUpgrade();
                if (ImCache.isShowImMulti()) {
                    initIm2();
                }
            }
            // Posted sticky with 0 at startup, while network changes post 1, so late subscribers
            // still get the latest state.
            EventBus.getDefault().postSticky(new ConnectionChangeEvent(0));
            initLibraries();
            // GDPR询问通过后进行上报
            if (!GdprDialog.getInstance().isRequired()) {
                initMonitorSdk();
            }
            logAppStandbyBucket();
            Logger.info("创建主进程结束,耗时：%d", System.currentTimeMillis() - start);
        } else if (ScreenUtils.isCoreProcess()) {
            Logger.info("Core  创建core进程开始");
            FirebaseApp.initializeApp(this);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the VM to collect garbage; no caches are released here.
        System.gc();
    }


    @Override
    public void onTrimMemory(int level) {
        // Only logs the trim level.
        super.onTrimMemory(level);
        Logger.info("onTrimMemory level==" + level);
    }

    public SoftReference<Activity> getActivityRef(){
        return this.activityRef;
    }

    public void setAnrReported(boolean anrReported) {
        this.anrReported = anrReported;
    }

    public void setReloginPending(boolean reloginPending) {
        this.reloginPending.set(reloginPending);
    }

    /**
     * Starts the ANR watchdog with default settings and routes each AnrEvent to ErrorReporter
     * under the "ANR" tag.
     */
    public void startAnrWatchdog() {
        new AnrWatchdog()
                .setDefaults()
                .setReporter(App::reportAnr)
                .start();
    }

    public void setCallKitActive(boolean active) {
        this.callKitActive = active;
    }

    public void setImReady(boolean imReady) {
        this.imReady = imReady;
    }

    public void setForceOffline(boolean forceOffline) {
        this.forceOffline = forceOffline;
    }

    public void setNetworkReady(boolean networkReady) {
        this.networkReady = networkReady;
    }

    /**
     * The field is assigned before registering, so the first callback already sees the new
     * listener. Passing null unregisters the telephony callback, and later state changes then skip
     * the call counting.
     */
    public void setCallStateListener(PhoneCallListener callStateListener) {
        this.callStateListener = callStateListener;
        if (callStateListener == null) {
            Logger.info("unRegisterCallStateListener");
            unregisterCallStateListener();
        } else {
            Logger.info("registerCallStateListener");
            registerCallStateListener();
        }
    }

    /**
     * Sends the mode and token in both SDK slots, with reload mapped to 1 or 0. Once CallKit/IM is
     * active, MixPush is disabled and then re-enabled so the SDK picks up the new token.
     */
    public void applyPushInfo(String imMode, String token, boolean reload) {
        AppSdk.setPushInfo(imMode, token, imMode, token, reload ? 1 : 0);
        if (callKitActive) {
            NIMClient.getService(MixPushService.class).enable(false);
            NIMClient.getService(MixPushService.class).enable(true);
        }
    }

    /**
     * Once IM is already active, a repeat call only logs in again. Otherwise the push-token
     * callback is registered before initDelay, and completion is observed through
     * onImMainProcessInitComplete, which then sets the active flag.
     */
    public void initIm2() {
        if (App.getInstance().isCallKitActive()) {
            ImCache.loginIm(0);
            return;
        }
        // IM 应用接管 push token
        NIMPushClient.registerManuallyProvidePushTokenCallback(new ImPushTokenHandlerImpl());
        NIMClient.initDelay(this, ImCache.getLoginInfo(), NimSDKOptionConfig.getSDKOptions(this, AppSdk.getKey()));
        NIMClient.getService(SdkLifecycleObserver.class).observeMainProcessInitCompleteResult(App.this::onImMainProcessInitComplete, true);
    }
}
