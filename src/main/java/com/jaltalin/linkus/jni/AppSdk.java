/*
 * Connects the Android app to the native SDK libraries. The static block loads four native
 * libraries before any native method here can run; the many native methods then carry login,
 * call-record, contact, presence, voicemail, password and policy requests into native code and
 * return ints, strings or ResultModel objects. The public static do methods pass events on to
 * SdkEventImpl, each call on a fresh instance. The shared main-thread handler carries out UI and
 * session work chosen by a message code. registerSipHandler reads the cached login result and runs
 * SIP registration on the task pool instead of the calling thread.
 */
package com.jaltalin.linkus.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.libs.utils.AppInfoUtil;
import com.jaltalin.linkus.libs.utils.ConnectivityChecker;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlUtil;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.CallQualityModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.RegisterModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.CallManager;
import app.call.FloatWindowHelper;
import app.call.LoginManager;
import app.call.LogoutManager;

import app.brand.CallToneManager;

import app.floatcore.FloatWindow;

import app.manager.ErrorReporter;

import java.io.File;
import java.util.concurrent.FutureTask;

import app.task.TaskPoolManager;

import log.Logger;

public class AppSdk {

    static {
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("webrtc");
        System.loadLibrary("appSdk");
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread in the order messages were
     * posted, not on the thread that sent them. The field is public and static so other classes
     * can post to it; AppSdk2.newStartConference sends code 1001 here. Each code expects its own
     * payload in msg.obj or msg.arg1, and a payload of the wrong type throws ClassCastException on
     * the main thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1004 needs msg.obj to be the logout reason String and msg.arg1 the numeric
                // reason passed to LogoutManager.
                case 1004:
                    LogoutManager.getInstance().logoutWithReason((String) msg.obj, msg.arg1);
                    break;
                // Code 1001 needs msg.obj to be a Context. The context is handed over before
                // setMode(1), and the call tone is released in between.
                case 1001:
                    Context context = (Context) msg.obj;
                    RemoteControlUtil.getInstance().setContext(context);
                    CallToneManager.getInstance().release();
                    RemoteControlUtil.getInstance().setMode(1);
                    break;
                // Code 1002 does the same as 1001 except that it leaves the remote-control mode
                // unchanged.
                case 1002:
                    Context contextTmp = (Context) msg.obj;
                    RemoteControlUtil.getInstance().setContext(contextTmp);
                    CallToneManager.getInstance().release();
                    break;
                // Code 1005 does nothing unless a call exists. msg.arg1 goes to the native quality
                // report, and the JSON it returns is parsed into a CallQualityModel.
                case 1005:
                    if (CallManager.getInstance().hasCalls()) {
                        String callQuality = AppSdk3.reportCallQuality(msg.arg1);
                        CallQualityModel callQualityModel = null;
                        if (!TextUtils.isEmpty(callQuality)) {
                            callQualityModel = JSON.parseObject(callQuality, CallQualityModel.class);
                        }
                        // An empty report, or a parse that yields null, falls back to five "--"
                        // values. Subscribers to CallQualityEvent therefore always get a model,
                        // never null; an empty string, for example, posts a model of all "--".
                        if (callQualityModel == null) {
                            callQualityModel = new CallQualityModel("--", "--", "--", "--", "--");
                        }
                        EventBus.getDefault().post(new event.CallQualityEvent(callQualityModel));
                    }

                    break;
                // Code 1006 logs out of the IM kit only; the SIP and SDK sessions are left alone.
                case 1006:
                    NimUIKit.logout();
                    break;
                // Code 1010 asks the App to initialize IM again on the main thread.
                case 1010:
                    App.getInstance().initIm2();
                    break;
                // Code 1008 redraws the floating call window through its helper.
                case 1008:
                    FloatWindowHelper.getInstance().refreshFloatWindow();
                    break;
                // Code 1009 dismisses the window only when the helper says it is showing, then
                // clears that flag, so a repeated 1009 does nothing.
                case 1009:
                    if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
                        FloatWindow.dismiss("FLOAT_WINDOW");
                        FloatWindowHelper.getInstance().setFloatWindowShowing(false);
                    }
                    break;
                // Unknown codes are dropped silently.
                default:
                    break;
            }
        }
    };

    private static void LcsConnectTest() {
    }

    /**
     * Returns Void so it can serve as a Callable body; it always returns null, whatever the checks
     * report.
     */
    private static Void lcsConnectTestTask(String lcsUrl) throws Exception {
        try {
            Logger.log("===============LcsConnectTest=================");
            // Runs five rounds, each checking the given LCS URL and then the network, with 4000 ms
            // of sleep after each round, which takes about 20 seconds in total.
            for (int count = 5; count > 0; count--) {
                ConnectivityChecker.checkLcsConnection(lcsUrl);
                ConnectivityChecker.checkNetworkConnected();
                Thread.sleep(4000);
            }
        } catch (Exception e) {
            // Errors, including an interrupted sleep, are reported and swallowed; the remaining
            // rounds are skipped.
            ErrorReporter.reportError(e, "LcsConnectTest");
        } finally {
            // The connect task is removed from the pool on every exit path, so a failed check
            // cannot leave it registered.
            TaskPoolManager.getInstance().removeConnectTask();
        }

        return null;
    }

    /**
     * Each static do method below builds a new SdkEventImpl and passes its arguments on unchanged.
     * The entry points therefore keep no state between events, and any state must live in
     * SdkEventImpl's shared singletons.
     */
    public static void doCacheLoginUserNotFound(Object eventCb) {
        new SdkEventImpl().doCacheLoginUserNotFound(eventCb);
    }

    public static void doCdr() {
        new SdkEventImpl().doCdr();
    }

    public static void doConnectInterrupted(Object eventCb) {
        new SdkEventImpl().doConnectInterrupted(eventCb);
    }

    public static void doContactsChange(Object eventCb) {
        new SdkEventImpl().doContactsChange(eventCb);
    }

    public static void doExtContactChanged(Object eventCb) {
        new SdkEventImpl().doExtContactChanged(eventCb);
    }

    /**
     * The three int arguments and the data string go on in the same order; nothing is checked
     * here.
     */
    public static void doExtContactDataInfo(Object eventCb, String data, int arg1, int arg2, int arg3) {
        new SdkEventImpl().doExtContactDataInfo(eventCb, data, arg1, arg2, arg3);
    }

    public static void doExtRouteChanged(Object eventCb) {
        new SdkEventImpl().doExtRouteChanged(eventCb);
    }

    public static void doExtStatusChanged(Object eventCb, String data) {
        new SdkEventImpl().doExtStatusChanged(eventCb, data);
    }

    public static void doExtensionLock(Object eventCb) {
        new SdkEventImpl().doExtensionLock(eventCb);
    }

    public static void doFeatureChanged(String data) {
        new SdkEventImpl().doFeatureChanged(data);
    }

    public static void doImStatusChanged(Object eventCb, String data) {
        new SdkEventImpl().doImStatusChanged(eventCb, data);
    }

    public static void doIncomingCallRegisterSip(Object eventCb) {
        new SdkEventImpl().doIncomingCallRegisterSip(eventCb);
    }

    public static void doLcsReqNotStdTime(Object eventCb) {
        new SdkEventImpl().doLcsReqNotStdTime(eventCb);
    }

    public static void doLcsServerDisabled(Object eventCb) {
        new SdkEventImpl().doLcsServerDisabled(eventCb);
    }

    public static void doLcsServerExpired(Object eventCb) {
        new SdkEventImpl().doLcsServerExpired(eventCb);
    }

    public static void doLoginEmailChanged(Object eventCb) {
        new SdkEventImpl().doLoginEmailChanged(eventCb);
    }

    public static void doLoginInfoIllegal(Object eventCb) {
        new SdkEventImpl().doLoginInfoIllegal(eventCb);
    }

    public static void doLoginModeChanged(Object eventCb) {
        new SdkEventImpl().doLoginModeChanged(eventCb);
    }

    /**
     * The time value is a long and is passed on untouched beside the five strings.
     */
    public static void doMisscallStatus(Object eventCb, String arg1, String arg2, String arg3, long time, String arg4,
                                        String arg5) {
        new SdkEventImpl().doMisscallStatus(eventCb, arg1, arg2, arg3, time, arg4, arg5);
    }

    public static void doModifyPassword(Object eventCb) {
        new SdkEventImpl().doModifyPassword(eventCb);
    }

    public static void doNoLoginPermission(Object eventCb) {
        new SdkEventImpl().doNoLoginPermission(eventCb);
    }

    public static void doPCdr(String data) {
        new SdkEventImpl().doPCdr(data);
    }

    public static void doPExtContactsChange(String data) {
        new SdkEventImpl().doPExtContactsChange(data);
    }

    public static void doPExtDelete(String data) {
        new SdkEventImpl().doPExtDelete(data);
    }

    public static void doPFeatureChanged(String data) {
        new SdkEventImpl().doPFeatureChanged(data);
    }

    /**
     * A null or empty payload is ignored. Otherwise the JSON is parsed, and ext_num,
     * presence_status and presence_information are taken out and sent to the same handler that
     * doPresenceIdChange uses.
     */
    public static void doPPresenceChange(Object eventCb, String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            JSONObject jsonObject = JSON.parseObject(jsonData);
            // fastjson's getString returns null for an absent key. A payload such as
            // {"ext_num":"1001"} therefore forwards null for both status and information. A
            // payload that is not valid JSON throws from parseObject.
            String extNum = jsonObject.getString("ext_num");
            String presenceStatus = jsonObject.getString("presence_status");
            String presenceInformation = jsonObject.getString("presence_information");
            new SdkEventImpl().doPresenceIdChange(eventCb, extNum, presenceStatus, presenceInformation);
        }
    }

    public static void doPPresenceInfoChange(Object eventCb) {
        new SdkEventImpl().doPPresenceInfoChange(eventCb);
    }

    public static void doPVoiceMailStatus(Object eventCb) {
        new SdkEventImpl().doPVoiceMailStatus(eventCb);
    }

    public static void doPbxconfChange(Object eventCb, int type) {
        new SdkEventImpl().doPbxconfChange(eventCb, type);
    }

    public static void doPcLoginNotify(Object eventCb, String data) {
        new SdkEventImpl().doPcLogin(eventCb, data);
    }

    /**
     * Passes all 33 arguments on in exactly the order received. That order matches
     * setPresenceBlock, so adding or moving a field means changing all three signatures together.
     */
    public static void doPresenceChange(Object eventCb, String data, String dndList, String awayList,
                                        String presenceExtList, String chatTextStatus, String floatWindowStatus,
                                        String callRecordStatus, String workOrderStatus, String followNumberStatus,
                                        String dndTime, String enablePreview, String useNumber, String useMute,
                                        String useDnd, String online, String offline, String presenceStatus,
                                        String availableStatus, String fromExtension, String callDistributionStatus,
                                        String friendStatus, String presenceText, String presenceTextStatus,
                                        String isConnectXima, String ximaUser, String zoomBusyStatus, String dnd,
                                        String lldpStatus, String talkPresent, String busy, String dndCallerAction,
                                        String extraStatus) {
        new SdkEventImpl().doPresenceChange(eventCb, data, dndList, awayList, presenceExtList, chatTextStatus,
                floatWindowStatus, callRecordStatus, workOrderStatus, followNumberStatus, dndTime, enablePreview,
                useNumber, useMute, useDnd, online, offline, presenceStatus, availableStatus, fromExtension,
                callDistributionStatus, friendStatus, presenceText, presenceTextStatus, isConnectXima, ximaUser,
                zoomBusyStatus, dnd, lldpStatus, talkPresent, busy, dndCallerAction, extraStatus);
    }

    public static void doPresenceIdChange(Object eventCb, String extNum, String presenceStatus,
                                          String presenceInformation) {
        new SdkEventImpl().doPresenceIdChange(eventCb, extNum, presenceStatus, presenceInformation);
    }

    public static void doReconnectSuccess(Object eventCb, String data) {
        new SdkEventImpl().doReconnectSuccess(eventCb, data);
    }

    public static void doRecordStart(Object eventCb) {
        new SdkEventImpl().doRecordStart(eventCb);
    }

    public static void doRecordStop(Object eventCb) {
        new SdkEventImpl().doRecordStop(eventCb);
    }

    public static void doRecordingCallStatus(String data) {
        new SdkEventImpl().doRecordingCallStatus(data);
    }

    public static void doSdkEventCode(int eventCode, int arg, Object eventCb) {
        new SdkEventImpl().doSdkEventCode(eventCode, arg, eventCb);
    }

    /**
     * Seven strings and then two ints, passed through in place; the ints come last in both
     * signatures.
     */
    public static void doSipPasswordChange(Object eventCb, String arg1, String arg2, String arg3, String arg4,
                                           String arg5, String arg6, String arg7, int arg8, int arg9) {
        new SdkEventImpl().doSipPasswordChange(eventCb, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    public static void doSupportFirebase() {
        new SdkEventImpl().doSupportFirebase();
    }

    public static void doUserPasswordChanged(Object eventCb) {
        new SdkEventImpl().doUserPasswordChanged(eventCb);
    }

    public static void doUserRelogin(Object eventCb) {
        new SdkEventImpl().doUserRelogin(eventCb);
    }

    public static void doVoiceMailStatus(Object eventCb, String arg1, String arg2, String arg3, int count,
                                         String arg4, String arg5) {
        new SdkEventImpl().doVoiceMailStatus(eventCb, arg1, arg2, arg3, count, arg4, arg5);
    }

    /**
     * The Java name differs from the handler's: this routes to doWeakPwd.
     */
    public static void doWeakPassword(String data) {
        new SdkEventImpl().doWeakPwd(data);
    }

    /**
     * The methods declared native from here on are implemented in the libraries loaded above.
     * Calling one whose symbol is missing throws UnsatisfiedLinkError at call time.
     */
    public static native ResultModel goApiJniOperateBlock(String cmd, String content);

    public static native ResultModel commonJniOperateBlock(int type, String json);

    public static native int startEventListener(Object cb);

    public static native int logoutByResult(int pjsuaAccountId, int loginStatus);

    public static native String getLCSUrl();

    public static native String getUserPhotoUrl(String userPhotoUrl, String authorizeToken);

    /**
     * 修改密码
     */
    public static native int modifyPasswordBlock(String oldPassword, String newPassword);

    public static native int passwordIsNull();

    public static native int setPushInfo(String uuid, String appKey, String appSecret, String alais, int pushType);

    /**
     * Native code parses the URL string and returns an AccountModel built from it.
     */
    public static native AccountModel parseUrl(String url);

    public static native String getImInfoBlock();

    //    新增接口
    public static native String insertCdr(String callId, String caller, String callee, String duration,
                                          String callType, String status, String startTime, String endTime, String exten);

    //    删除指定id
    public static native int deleteCdr(String id);

    //    删除所有
    public static native int deleteAllCdr();

    public static native String getRecordingUrlBlock(String callid, String caller, int direction, int pageNo, int pageSize);

    //    清空cdr
    public static native void clearCdr();

    //    读取cdr
    public static native String getCdr(int count);

    //    所有未读的个数接口
    public static native int getMissCallCdrCount(String loginTime);

    //    全部已读
    public static native int readAllCdr();

    //    更新指定id为已读
    public static native int updateCdrStatus(String cdrId, String talkingDuration, String answerTime, String endTime,
                                             String callerHasCheckVmSecretList);

    //    更新指定id为已读
    public static native int updateCdrStatusByLinkedId(String json, String endTime, String answerTime);

    public static native String getKey();

    public static native boolean getSleep();

    public static native String getRingTimeOutBlock();

    public static native int operaVoiceMailBlock(String index, String path);

    public static native int setTemporaryPresence(String temporaryTime);

    public static native int setCallWaiting(String isOn);

    public static native String getPSeriesPresenceBlock(int status);

    public static native int syncCdrBlock();

    public static native int syncPSeriesCdrBlock(int count);

    public static native String getAllDetailInfoBlock(int inforNum);

    public static native ResultModel getVoiceMessageByDateTimeBlock(String startTime, String endTime);

    /***** p系列录音相关 开始******/
    public static native ResultModel getPSeriesCallRecordStatus();

    public static native String getPSeriesGdprUrl();

    public static native String getPSeriesPhotoUrl(String fileName, String directory);

    public static native int pSeriesRecordingDelete(int id);

    public static native ResultModel searchPSeriesRecording(int page, String json);

    /***** p系列录音相关 结束******/

    /***** p系列联系人新接口 开始******/
    public static native ResultModel getPSeriesPersonalContacts(int isScroll, int offset, long contactId);

    public static native ResultModel getPSeriesCompanyContacts(int isScroll, int offset, long contactId);

    public static native ResultModel getPSeriesContactsById(String extension);

    public static native ResultModel delPSeriesContacts(String json);

    public static native ResultModel addPSeriesContacts(String json);

    public static native ResultModel updatePSeriesContacts(String json);

    public static native ResultModel updatePSeriesPersonalInfo(String json);

    public static native ResultModel addPSeriesContactsToOthers(String json);

    public static native ResultModel exactMatchPSeriesContacts(String data);

    public static native ResultModel addPhoneContactsToPSeries(String json);

    public static native ResultModel dialPadMatchPSeriesContacts(String data);

    public static native ResultModel searchPSeriesCompanyContacts(String json);

    public static native int setPresenceBlock(String data, String dndList, String awayList, String presenceExtList,
                                              String chatTextStatus, String floatWindowStatus, String callRecordStatus,
                                              String workOrderStatus,
                                              String followNumberStatus, String dndTime, String enablePreview, String useNumber,
                                              String useMute, String useDnd, String online, String offline,
                                              String presenceStatus, String availableStatus, String fromExtension,
                                              String callDistributionStatus, String friendStatus, String presenceText,
                                              String presenceTextStatus, String isConnectXima, String ximaUser, String zoomBusyStatus,
                                              String dnd, String lldpStatus, String talkPresent, String busy, String dndCallerAction,
                                              String extraStatus);

    public static native ResultModel getPresenceOtherDataBlock();

    public static native String firstGetAllExtStatusBlock();
    /***** p系列联系人新接口 结束******/

    public static native boolean setSleep(boolean sleep);

    public static native int setRingTimeOut(String second);

    public static native ResultModel getRoutesBlock(int routeType);

    public static native int updateCdrCallee(String id, String callee);

    public static native String loginBySsoBlock(String loginResult, String traceId, int transport, String localIp);

    public static native String loginByUrlBlock(String companyId, String extension, String password, int otpEnable, String otp, int appDomain,
                                                String traceId, int transport, String localIp);

    public static native String switchAccountBlock(String extension, String password, String localIp, int transport, String companyId, int otpEnable,
                                                   String otp, int port, String URL, String traceId, String siteData);

    /**
     * Ports are strings here, while the transport, the HTTP flag and the AES key choice are ints;
     * callers must keep this mixed order exactly.
     */
    public static native String loginByUserInputBlock(String address, String extension, String password, int isHttp, String port,
                                                      int otpEnable, String otp, int transport, String localIp, String lanPort, String udpPort, String tcpPort, int aesKey);

    public static native int selectPresence(String presence, String text);

    public static native int configLanguage(String languageInit, String languageShow);

    public static native ResultModel getOneKeyRecordingBlock(int outgoingCopy, String outgoingPrefix, String outgoingSuffix, String imageStr);

    public static native String getPSeriesPersonalMenuOption(String extension);

    public static native String getPresenceBlock(String params, int isFreeswitch);

    public static native ResultModel getExtensionDetailBlock(int type);

    public static native ResultModel getContactsSyncByJson(int isContant, int isScroll, long syncId, int type, int start, long offset);

    public static native String getPSeriesVisibleExtGroup();

    public static native ResultModel getExtensionStatusBlock();

    public static native String getUpdateApkUrl();

    public static native String getBugReportKey();

    public static native int getPrivatePolicyBlock(String companyId, String url);

    public static native ResultModel verityResetCode(String randomCode, int appDomain, String userName, int otp, String otpCode, String encryptKey, String traceId, String localIp);

    public static native int resetPasswordBlock(String password, int httpFlag, String companyId, int otp, String realIp, String otpCode, String traceId, String clientIpAddr, String uid);

    public static native int setUserPhotoBlock(String userPhotoUrl);

    public static native int setExtContactInfoBlock(String externalContactFlag, String externalContactCallerId, String externalNumberMatch, String firstGet, String checkWhiteList);

    public static native String getExtContactInfoBlock();

    public static native ResultModel forgetPassword(String deliveryType, int appDomain, String userName, int otp, String otpCode, String traceId, String localIp, String asessionId);

    public static native int agreePolicy(String uuid, String url, int isOperation);

    public static native ResultModel disagreeGdpr();

    public static native ResultModel getGdprConfirmTime();
    public static native ResultModel reSentTfaCodeBlock(String loginResult, int transport, String mark, int otp, String otpCode, String traceId, String clientIpAddr, String sessionId);
    /**
     * Synchronous cache login returns its result as a string. The asynchronous form below takes
     * only a type and returns nothing, so results must come back through events.
     */
    public static native String syncLoginWithCacheInfoBlock(String companyId, String siteActiveData,
                                                            int loginStatus, String networkRole, int transport, String ipAddr,
                                                            int port, String localIp);

    public static native void asyncLoginWithCacheInfo(int type);

    public static native ResultModel getVoiceMailUnReadCountBlock(int isRead);

    public static native ResultModel getVoiceMessageByPageBlock(int page, String searchKey);

    public static native String getMsgFileUrl(String msgFileUrl);

    /**
     * decrypt takes raw bytes while encrypt takes a String, so a round trip needs an explicit
     * conversion between them.
     */
    public static native String decrypt(byte[] content);

    public static native String encrypt(String content);

    /**
     * The android ID and the app type cross the boundary as byte arrays, not strings; the Java
     * overload below does the conversion.
     */
    public static native int initAppInfo(String mobileParam, String version, String os, byte[] androidId,
                                         String type, int supportIce, byte[] appType, int supportFirebase);

    public static native String getFacebookPhotoUrl(String facebookPhotoUrl);

    public static native ResultModel operateContacts(String type, String id, String firstName, String lastName,
                                                     String company, String email, String mobile, String mobile2,
                                                     String home, String home2, String business, String business2,
                                                     String businessFax, String homeFax, String other, String zipCode,
                                                     String street, String city, String state, String country,
                                                     String remark);

    /**
     * Registers only when NetworkUtils allows it for the current login state, and always uses
     * register type 1.
     */
    public static void registerSipHandler() {
        if (NetworkUtils.canRegisterSip(LoginManager.getInstance().isLoggedIn())) {
            registerSipHandler(1);
        }
    }


    /**
     * Returns at once. The registration runs on the task pool, and its FutureTask result is always
     * null, so the outcome only reaches the log.
     */
    public static void registerSipHandler(int registerType) {
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            try {
                // Stays -1 when no registration was attempted, so the final log tells a skipped
                // attempt apart from a native return code.
                int ret = -1;
                LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
                if (null != loginResultModel) {
                    // Transport, strp, address, port, password and register name all come from the
                    // RegisterModel built from the cached login result; only the user name is read
                    // from the login result itself.
                    RegisterModel registerModel = new RegisterModel(loginResultModel);
                    int registerTransport = registerModel.getTransport();
                    int registerType1 = registerModel.getStrp();
                    String registerIp = registerModel.getIpAdderss();
                    int registerPort = registerModel.getPort();
                    String userName = loginResultModel.getUserName();

                    Logger.log("registerSipHandler transport=%d, strp=%d, registerIp=%s, registerPort=%d, userName=%s",
                            registerTransport, registerType1, registerIp, registerPort, userName);

                    // Registration needs a non-empty address, a non-empty user name and
                    // NetworkUtils' permission. Otherwise it only logs, and ret stays -1.
                    if (!TextUtils.isEmpty(registerIp) && !TextUtils.isEmpty(userName) && NetworkUtils.isSipRegisterAllowed()) {
                        // The time is stored before the native call, so it is recorded even if
                        // registration fails or throws.
                        NetworkUtils.setLastRegisterTime(System.currentTimeMillis());
                        // The caller's registerType is passed on beside the model's own strp
                        // value; these are two separate arguments.
                        ret = AppSdk3.registerPjsuaSip(registerIp, registerPort, userName,
                                registerModel.getPassword(), registerModel.getRegisterName(),
                                registerTransport, registerType1, registerType, registerModel.getRealIpAddr());
                        LcsConnectTest();
                    } else {
                        Logger.log("sip注册信息非法");
                    }
                } else {
                    Logger.log("sip注册信息或者用户信息为空");
                }
                Logger.log("registerSipHandler   ret==%d", ret);
                return null;
            } catch (Exception e) {
                ErrorReporter.reportError(e, "registerSipHandler");
            } finally {
                // Runs on every path, including the early return, so the pool always drops the
                // finished call task.
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        // The FutureTask is only submitted; no caller waits on it.
        TaskPoolManager.getInstance().submitCall(futureTask);
    }

    /**
     * Marks the network disconnected first. Native cache login then runs only once the App
     * lifecycle is ready; before that, native code is only told about the network change.
     */
    public static void cacheLogin(int networkType) {
        NetworkUtils.setConnected(false);

        if (App.getInstance().isLifecycleReady()) {
            asyncLoginWithCacheInfo(networkType);
        } else {
            networkChanged(networkType);
        }
    }

    /**
     * Nothing happens when ErrorReporter has no project path, and native code is then never given
     * one. The directory is created if absent before its path goes to native code; the result of
     * mkdirs is not checked.
     */
    public static void initProjectPath() {
        String projectPath = ErrorReporter.getProjectPath();
        if (projectPath != null) {
            File projectFile = new File(projectPath);
            if (!projectFile.exists()) {
                projectFile.mkdirs();
            }
            setProjectPath(projectPath);
        }
    }

    /**
     * Gathers device and app details and passes them to the native initAppInfo. The android ID
     * must be non-null, because getBytes() is called on it.
     */
    public static void initAppInfo(Context context, boolean isGooglePlay) {
        String androidId = ErrorReporter.getAndroidId(context);
        String appVersion = AppInfoUtil.getVersionName(context);
        String deviceType = DeviceTypeUtils.getDeviceType();
        int supportIce = LoginManager.getInstance().getIceSupportFlag();
        // The app name comes from the R class imported above, with spaces removed and letters
        // lowercased; "My App" becomes "myapp".
        String appName = context.getString(R.string.app_name).replace(" ", "").toLowerCase();

        Logger.log("androidId=%s  supportIce=%d", androidId, supportIce);

        // The mobile parameter is always empty and the OS always "android". Strings become bytes
        // in the platform default charset, and isGooglePlay becomes 1 or 0.
        initAppInfo("", appVersion, "android", androidId.getBytes(), deviceType, supportIce, appName.getBytes(), isGooglePlay ? 1 : 0);
    }

    /**
     * cacheLogin calls this as its fallback while the App lifecycle is not ready.
     */
    public static native void networkChanged(int networkType);

    /**
     * initProjectPath calls this only after making sure the directory exists.
     */
    public static native void setProjectPath(String voipLogPath);

    public static native void setBackground(boolean flag);

    public static native void sndSetAudioDevBlock();

    public static native String getAllExtDetailBlockByJson(int updateTime);

    public static native ResultModel callReport(String json);

    public static native boolean isSupportBreakPointBlock();

    public static native int letPcLogout();

}
