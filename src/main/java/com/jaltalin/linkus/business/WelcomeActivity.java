package com.jaltalin.linkus.business;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.splashscreen.SplashScreen;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.databinding.ActivityWelcomeBinding;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.BaseBindingActivity;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.InitHelper;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.LoginResultModel;

import app.brand.RegionBrandInfo;
import app.call.GdprDialog;
import app.call.LoginManager;
import app.call.LogoutManager;

import log.Logger;

import app.manager.AppManager;

import app.push.PushMessage;
import app.push.PushMessageHandler;

import java.util.ArrayList;
import java.util.Map;

import me.jessyan.autosize.AutoSize;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no UI of its own; every branch either starts another screen, exits the app, or finishes this
 * activity.
 */
public class WelcomeActivity extends BaseBindingActivity<ActivityWelcomeBinding> {

    /**
     * tel:  拨号链接字符串
     */
    private String phoneNumber = null;

    /**
     * Kept as a field so that code inside the anonymous GDPR callback can pass this activity as a
     * Context.
     */
    private final Activity activity = this;
    /**
     * Cleared by beforeSetView when a launcher-icon intent arrives while this activity is not the
     * task root; findView then finishes at once instead of routing.
     */
    private boolean proceedOnStart = true;

    /**
     * Called from the delayed Runnable in supportNotifyClick to close this screen after the push
     * has been dispatched.
     */
    private void finishSelf() {
        finish();
    }

    /**
     * The FCM payload is JSON whose "extraInfo" field holds a second JSON string, so it is parsed
     * twice. For example, extraInfo {"sessionID":"abc","type":1} gives an empty P2P message for
     * "abc" with time 0. Any other non-null type maps to Team, and a missing type returns null.
     */
    private IMMessage parseFcmMessage(String extraFcmRt) {
        Map<String, Object> extraMap = JSON.parseObject(extraFcmRt, Map.class);
        extraFcmRt = (String) extraMap.get("extraInfo");
        extraMap = JSON.parseObject(extraFcmRt, Map.class);
        if (null != extraMap) {
            String sessionID = extraMap.get("sessionID").toString();
            Integer type =  (Integer) extraMap.get("type");
            if (null != type) {
                SessionTypeEnum sessionType = type == 1 ? SessionTypeEnum.P2P : SessionTypeEnum.Team;
                return MessageBuilder.createEmptyMessage(sessionID, sessionType, 0);
            }
        }
        return null;
    }

    /**
     * Reads one of two NIM extras: a serialized message list, from which only the first entry is
     * used, or a JSON array of session descriptors. Any Throwable is logged and null is returned,
     * so the caller simply opens the main screen without a target session.
     */
    private IMMessage parseNotifyIntent(Intent intent) {
        IMMessage message = null;
        try {
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                ArrayList<IMMessage> messages = (ArrayList<IMMessage>) IntentUtils.getSerializableExtra(intent, "com.netease.nim.EXTRA.NOTIFY_CONTENT", ArrayList.class);
                if (CollectionUtils.isNotEmpty(messages)) {
                    message = messages.get(0);
                }
            } else if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT")) {
                String json = intent.getStringExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT");
                JSONArray array = new JSONArray(json);
                // Accepts exactly one session entry; a notification that covers several sessions
                // yields no target message.
                if (array.length() > 0 && array.length() < 2) {
                    JSONObject o = array.optJSONObject(0);
                    String sessionId = o.optString("sessionID");
                    int type = o.optInt("type");
                    long time = o.optLong("time");
                    // Unlike the FCM and pushscheme paths, this path keeps the notification's type
                    // code through typeOfValue and its real time instead of 0.
                    message = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(type), time);
                }
            }
        } catch (Throwable e) {
            Logger.debug(e, "parseNotifyIntent");
        }

        return message;
    }

    private void openLoginPage() {
        Intent intent = new Intent(activity, LoginActivity.class);
        startActivity(intent);
        // Finishes before overriding the transition so the fade animations apply to this exit and
        // to the login screen's entrance.
        finish();
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    /**
     * Checks sources in a fixed order: NIM notification extras first, then an FCM intent, and only
     * then a pushscheme URI. The first matching source decides the session message; with none,
     * MainActivity opens with only the optional "number" extra.
     */
    private void startMainActivity() {
        Intent mainIntent = new Intent(activity, MainActivity.class);
        if (!TextUtils.isEmpty(phoneNumber)) {
            mainIntent.putExtra("number", phoneNumber);
        }
        Intent startIntent = getIntent();
        IMMessage notifyMessage = null;
        if (startIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
                || startIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_SESSION_CONTENT")) {
            // 处理 云信 通知的点击跳转
            notifyMessage = parseNotifyIntent(startIntent);
        }
        // 处理FCM通知
        else if (ImCache.isShowIm() && App.getInstance().isCallKitActive()
                    && NIMClient.getService(MixPushService.class).isFCMIntent(startIntent)) {
            // 用户通过点击 FCM 推送消息进入 App 。
            String extraFcmRt = NIMClient.getService(MixPushService.class).parseFCMPayload(startIntent);
            // This branch is reached only when IM is shown and the call kit is active, which is
            // the opposite of the condition under which the GDPR callback calls initIm2.
            notifyMessage = parseFcmMessage(extraFcmRt);
        }
        else {
            String scheme = startIntent.getDataString();

            if (!TextUtils.isEmpty(scheme) && scheme.startsWith("pushscheme:")) {
                Logger.info("startMainActivity startData:%s", scheme);
                String sessionID = startIntent.getData().getQueryParameter("sessionID");
                String sessionType = startIntent.getData().getQueryParameter("sessionType");
                if (TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(sessionType)) {
                    notifyMessage = null;
                } else {
                    SessionTypeEnum sessionTypeEnum = Integer.parseInt(sessionType) == 1 ? SessionTypeEnum.P2P : SessionTypeEnum.Team;
                    notifyMessage = MessageBuilder.createEmptyMessage(sessionID, sessionTypeEnum, 0);
                }
            }
        }

        // The extra is added only when some source produced a message, so MainActivity can treat
        // its absence as a normal launch.
        if (notifyMessage != null) {
            Logger.info("开启主界面 welcome 消息内容 --- >" + notifyMessage.getSessionType());
            mainIntent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notifyMessage);
        }

        startActivity(mainIntent);
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        finish();
    }

    /**
     * 进行登录状态的判断
     */
    private void checkLoginState() {
        // A login status of 2 with no stored result model is treated as a failed login, and the
        // user is logged out with error code "-2".
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        Logger.info("loginResultModel is null " + (loginResultModel == null));
        if (loginResultModel != null) {
            // When offline, cached main-screen data is loaded asynchronously before navigating
            // onward.
            if(!NetworkUtils.isNetworkAvailable()) {
                AppManager.cacheMainDataAsync(activity);
            }

            // A handled vendor push returns without starting MainActivity; this screen is then
            // closed by the delayed finish inside supportNotifyClick.
            if (supportNotifyClick()) {
                Logger.print("welcome页面 supportNotifyClick");
                return;
            }

            startMainActivity();
        }
        else {
            Logger.print("登录信息未存入数据库,退出登录....");
            String errMsg = App.getInstance().getAppContext().getString(R.string.login_tip_loginfailed, "-2");
            LogoutManager.getInstance().logout(errMsg);
        }
    }

    /**
     * 处理厂商推送通知的点击
     */
    private boolean supportNotifyClick() {
        // Treats the launch as a vendor push tap only if the intent has extras with a non-empty
        // "title". In that case it rebuilds a PushMessage from string extras, dispatches it, and
        // returns true. It returns false when there are no extras, no title, or when any exception
        // is thrown while parsing.
        Intent intent = getIntent();
        BaseBundle bundle = intent.getExtras();
        if (bundle != null) {
            Logger.print("supportNotifyClick bundle is not null");
            String title = bundle.getString("title");

            if (TextUtils.isEmpty(title)) {
                return false;
            }

            // The push type label has a default value and is replaced by the second label only
            // when the long push message id extra is nonzero.
            String pushType = "oppo";
            if (intent.getLongExtra("vivo_push_messageId", 0) != 0) {
                pushType = "vivo";
            } else {
                Logger.print("vivo messageId is 0");
            }

            try {
                String calledPartyNumber = null;
                if (bundle.containsKey("Name")) {
                    calledPartyNumber = bundle.getString("Name");
                }

                String body = null;
                if (bundle.containsKey("text")) {
                    body = bundle.getString("text");
                }

                String linkedId = null;
                if (bundle.containsKey("Linkedid")) {
                    linkedId = bundle.getString("Linkedid");
                }

                String callId = null;
                if (bundle.containsKey("CallID")) {
                    callId = bundle.getString("CallID");
                }

                // Numeric fields are parsed only when the string is digits only; otherwise the
                // default is kept. For example, "30" becomes 30, while "-5" or "" leave the
                // default, because isDigitsOnly rejects the minus sign.
                int callType = 1;
                if (bundle.containsKey("Type")) {
                    String typeValue = bundle.getString("Type");
                    if (!TextUtils.isEmpty(typeValue) && TextUtils.isDigitsOnly(typeValue) ) {
                        callType = Integer.parseInt(typeValue);
                    }
                }

                String sn = null;
                if (bundle.containsKey("sn")) {
                    sn = bundle.getString("sn");
                }

                long createTime = 0;
                if (bundle.containsKey("starttimestamp")) {
                    String value = bundle.getString("starttimestamp");
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        // A digit string longer than the range of long makes Long.parseLong throw.
                        // The outer catch then returns false and normal routing to the main screen
                        // follows.
                        createTime = Long.parseLong(value);
                    }
                }

                // -1 is the value that stays in place when no usable ring timeout is supplied.
                int ringTimeout = -1;
                if (bundle.containsKey("ringtimeout")) {
                    String value = bundle.getString("ringtimeout");
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        ringTimeout = Integer.parseInt(value);
                    }
                }

                int callHandlingType = 0;
                if (bundle.containsKey("calltype")) {
                    String value = bundle.getString("calltype");
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        callHandlingType = Integer.parseInt(value);
                    }
                }

                String deleteCdr = null;
                if (bundle.containsKey("deletecdr")) {
                    deleteCdr = bundle.getString("deletecdr");
                }

                int pushDontPop = 0;
                if (bundle.containsKey("pushdontpop")) {
                    String value = bundle.getString("pushdontpop");
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        pushDontPop = Integer.parseInt(value);
                    }
                }

                String company = null;
                if (bundle.containsKey("company")) {
                    company = bundle.getString("company");
                }

                String fromcallername = null;
                if (bundle.containsKey("fromcallername")) {
                    fromcallername = bundle.getString("fromcallername");
                }

                String fromcallerid = null;
                if (bundle.containsKey("fromcallerid")) {
                    fromcallerid = bundle.getString("fromcallerid");
                }

                String isvideocall = null;
                if (bundle.containsKey("isvideocall")) {
                    isvideocall = bundle.getString("isvideocall");
                }

                String videopreview = null;
                if (bundle.containsKey("videopreview")) {
                    videopreview = bundle.getString("videopreview");
                }

                // A parsable "cnv_id" switches to the conversation form of PushMessage.
                // "file_type" is read only inside this block, so it is ignored when the "cnv_id"
                // key is absent.
                Long cnv_id = null;
                String file_type = null;
                if (bundle.containsKey("cnv_id")) {
                    String value = bundle.getString("cnv_id");
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        cnv_id = Long.parseLong(value);
                    }
                    if (bundle.containsKey("file_type")) {
                        file_type = bundle.getString("file_type");
                    }
                }

                String transfer_from = null;
                if (bundle.containsKey("transfer_from")) {
                    transfer_from = bundle.getString("transfer_from");
                }

                String transfer_to = null;
                if (bundle.containsKey("transfer_to")) {
                    transfer_to = bundle.getString("transfer_to");
                }

                String msg_type = null;
                if (bundle.containsKey("msg_type")) {
                    msg_type = bundle.getString("msg_type");
                }

                PushMessage pushMessage;

                // The two constructors take disjoint field sets: call fields when there is no
                // conversation id, and conversation and transfer fields otherwise.
                if (cnv_id == null) {
                    pushMessage = new PushMessage(body, title, linkedId, callId, callType, sn, calledPartyNumber,
                            pushType, createTime, ringTimeout, callHandlingType, deleteCdr, pushDontPop,
                            company, fromcallername, fromcallerid, isvideocall, videopreview);
                } else {
                    pushMessage = new PushMessage(body, title, sn, pushType, cnv_id, file_type, transfer_from, transfer_to, msg_type);
                }

                // Notify type 2 is set before dispatch, so the handler sees this message as coming
                // from a notification click on this screen.
                pushMessage.setNotifyType(2);
                PushMessageHandler.getInstance().dispatchPush(this.getBaseContext(),
                        pushMessage);

                // 延迟一秒结束当前界面
                if (!App.getInstance().isCrashGuardEnabled()) {
                    Handler handler = new Handler();
                    handler.postDelayed(() -> finishSelf(), 1000);
                }

                return true;
            } catch (Exception e) {
                Logger.error(e, "supportNotifyClick Exception");
                return false;
            }
        }

        return false;
    }

    /**
     * The raw data string is passed through ColorTextUtils.convert before the prefix checks. For
     * example, "tel:123" sets phoneNumber to "123", which startMainActivity later passes on as the
     * "number" extra.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.getDataString() != null) {
            String startData = intent.getDataString();

            startData = ColorTextUtils.convert(startData);
            if (!TextUtils.isEmpty(startData)) {
                if (startData.startsWith("tel:")) {
                    phoneNumber = startData.replace("tel:", "");
                } else if (startData.startsWith("linkus://")) {
                    LoginManager.getInstance().setPendingQrCode(startData);

                    // 清除剪切板
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        cmb.setPrimaryClip(ClipData.newPlainText(" ", " "));
                    }
                }
            }
        }
    }

    /**
     * getIntentData must run first so that phoneNumber is set before any route reads it. A missing
     * status defaults to 0, which opens the login page. Values other than 0, 1 or 2 do nothing and
     * leave this screen open.
     */
    private void init() {
        getIntentData();

        int loginState = SpUtils.getInt("login_status", 0);
        switch (loginState) {
            case 0:
                openLoginPage();
                break;
            case 1:
                AccountManagerActivity.start(activity);
                finish();
                break;
            case 2:
                checkLoginState();
                break;
            default:
                break;
        }
    }

    @Override
    public ActivityWelcomeBinding getViewBinding() {
        return ActivityWelcomeBinding.inflate(getLayoutInflater());
    }

    @Override
    public void beforeCreate() {
        super.beforeCreate();

        // The system splash screen is installed only on API 31 (S) or later, and only when the
        // region brand enables it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && RegionBrandInfo.isSplashScreenEnabled()) {
            SplashScreen.installSplashScreen(this);
        }
    }

    @Override
    public void beforeSetView() {
        /// 如果这个activity的实例不是任务栈的根元素
        if (!isTaskRoot()) {
            // When the app is already running underneath and the user taps the launcher icon, this
            // activity is not the task root. Routing is skipped so that the existing task is shown
            // instead of a fresh pass through this screen.
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            // 且该启动Intent是从桌面图标启动的
            boolean isIntentRootHome = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN);
            if (isIntentRootHome) {
                /**
                 * 处理问题: 按home键，其他acitivity最小化至后台, 此时点击桌面图标，一直停留在启动页的问题
                 */
                Logger.print("按home键进入后台后，点击桌面图标，重新打开启动页问题");
                proceedOnStart = false;
            }
        }
    }

    @Override
    public void findView() {
        // Because onNewIntent also calls this method, a cleared proceedOnStart finishes the
        // activity on every later call as well.
        if (!proceedOnStart)  {
            finish();
            return;
        }

        Logger.print("DeviceInfo: sdk=" + Build.VERSION.SDK_INT + "  MANUFACTURER=" + Build.MANUFACTURER + "  BRAND=" + Build.BRAND
                        + "  MODEL=" + Build.MODEL + "  DEVICE=" + Build.DEVICE + "  PRODUCT=" + Build.PRODUCT + "  BOARD=" + Build.BOARD);

        if (GdprDialog.getInstance().isRequired()) {
            // On agree, app-wide services are initialised before init() routes the user; on
            // cancel, the app exits. Routing never happens until consent is given.
            GdprDialog.getInstance().show(activity, new GdprDialog.Callback() {
                @Override
                public void onAgree() {
                    InitHelper.init(getApplicationContext(), false);
                    AppSdk.initAppInfo(App.getInstance().getAppContext(), false);
                    AutoSize.checkAndInit(App.getInstance());
                    AppSdk3.initPjsip(activity);
                    App.getInstance().initCrashHandler();
                    App.getInstance().startAnrWatchdog();
                    App.getInstance().registerImReceiver();
                    App.getInstance().initNetworkMonitor();
                    App.getInstance().registerLocaleReceiver();
                    App.getInstance().registerMediaButtonReceiver();
                    App.getInstance().checkVersionUpgrade();
                    // NIM is initialised here only when the call kit is not active.
                    if (ImCache.isShowIm() && !App.getInstance().isCallKitActive()) {
                        App.getInstance().initIm2();
                    }
                    App.getInstance().initMonitorSdk();
                    init();
                }

                @Override
                public void onCancel() {
                    AppManager.exitApp();
                }
            });
        } else {
            init();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * 响应返回键
         */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /**
             * 隐藏至后台
             * home: 桌面
             */
            Intent home = new Intent(Intent.ACTION_MAIN);
            // Back sends the user to the home screen without finishing this activity, and
            // returning true consumes the key so the default back handling does not run.
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before findView, because every parsing method reads getIntent();
        // without it, routing would reuse the original launch intent.
        setIntent(intent);
        Logger.print("welcome页面 onNewIntent");
        findView();
    }
}
