/*
 * Keeps the single shared state of the app's VoIP calls and routes call actions between the
 * screens, the native SDK (AppSdk and AppSdk3), audio routing, notifications and EventBus. The
 * ordered list calls is the core shared state: new transfer and multiparty legs are added at its
 * head, and the current call type, notification text, default audio route and transfer source are
 * all read from its first element. An outgoing call runs callWithRoute, then
 * requestPermissionsAndCall, then startOutgoingCall, then startCallActivity, and makeCall places
 * the SDK call. Calls leave the list through removeCall, hangUpCall or endCall, and finishAllCall
 * tears down the call screen, audio and the microphone service. The multiParty, transferring and
 * conferenceHold flags sit beside the list and are reset during removal or teardown.
 */
package app.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.brand.CallToneManager;
import app.call.event.CallStateHandler;
import app.call2.CallMode;
import app.call2.CallState;
import app.calllog.CallLogManager;
import app.callnumber.CallNumberHelper;
import app.conference.ContactEntry;
import app.extension.sync.ExtensionManager;
import app.floatcore.FloatWindow;
import app.manager.AppManager;
import app.manager.ErrorReporter;
import app.push.PushModeHandler;
import app.task.TaskPoolManager;

import popup.Popup;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lxj.xpopup.core.BasePopupView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.callkit.CallKitHelper;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlManager;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LinkedIdModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.utils.service.MicroPhoneService;
import com.jaltalin.linkus.vo.CallDeviceVo;
import com.jaltalin.linkus.vo.CallVo;
import com.jaltalin.linkus.vo.SwitchFlipStatusVo;
import com.jaltalin.linkus.vo.VoParseUtils;
import com.jaltalin.linkus.widget.popup.audio.AudioPopupView;
import com.jaltalin.linkus.widget.popup.call.switch_flip.SwitchAndFlipItem;

import events.AudioRouteEvent;
import event.CallDeviceEvent;
import event.CallStatusEvent;
import event.ClearNumberEvent;

import permission.PermissionHelper;

import log.Logger;

import config.ConfigSyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;

/**
 * Used as a singleton through getInstance. Its fields are read and written from UI code, SDK
 * callbacks and the task pool, and only instance and the calls reference are volatile.
 */
public class CallManager {

    //最大通话数量
    static int maxCallCount = 4;
    /**
     * Status string stored on a call when it is answered, either by the user through answerCall or
     * automatically through answerFirstCall.
     */
    static String answerStatus = "answer";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile CallManager instance;

    /**
     * Start time in milliseconds of the multiparty call timer, where 0 means the timer has not
     * started. refreshCalls sets it only while it is 0, and removeCall puts it back to 0 when the
     * conference shrinks.
     */
    private long multiPartyTime = 0;

    /**
     * Read by removeCall and isConferenceJoined. It is cleared by finishAllCall, and by removeCall
     * when a multiparty call holds two or fewer calls before the removal.
     */
    private boolean multiParty = false;
    /**
     * True from holdAllMembers until unHoldAllMembers. It pairs with conferenceHoldTime, which
     * records when the hold began.
     */
    private boolean conferenceHold = false;

    /**
     * Global mute flag set by muteAll and cleared by unmuteAll and removeCall. It is separate from
     * each call's own mute flag, and syncCallIds treats a call as muted when either flag is set.
     */
    private boolean muted = false;
    /**
     * The head is the newest or current call. Volatile only makes a replaced list visible to other
     * threads; the LinkedList itself is changed in place, so code that removes while looping works
     * on a copy (see syncCallIds and updateRecordStatus).
     */
    private volatile LinkedList<InCallModel> calls = new LinkedList<>();

    /**
     * -1 means unresolved, and getAudioRoute then fills it from the attached devices. The values
     * follow changeAudioRoute: 0 is the earpiece, 1 the speaker, 2 Bluetooth and 3 a wired
     * headset.
     */
    private int audioRoute = -1;
    /**
     * Set while a route picked by the user is applied (changeAudioRoute with initialized false).
     * refreshAudioRoute does nothing while it is set, so device events cannot override the choice.
     * finishAllCall clears it.
     */
    private boolean routeChanging;

    /**
     * Id of the last call notification shown by showCallNotification, or -1 before any.
     * finishCallActivity cancels the notification with this id.
     */
    private int notificationId = -1;
    /**
     * Time of the last accepted outgoing attempt. callWithRoute uses it to drop a second attempt
     * made within 500 ms.
     */
    private long lastCallTime;
    /**
     * Set only for calls that take over another device's call, which carry a non-empty unique id.
     * clearCallState resets it to null.
     */
    private InCallModel pendingCall;

    /**
     * The extension's other devices as last reported, with mobile devices left out.
     * updateCallDevices replaces the whole list, and the switch, flip and transfer lists are built
     * from it.
     */
    private final List<CallDeviceVo> devices = new ArrayList<>();
    private boolean finishing;
    private long conferenceHoldTime;
    /**
     * Intent of the foreground microphone service once startMicroPhoneService has built it. While
     * it is non-null, makeCall does not start the service again and showCallNotification shows
     * nothing.
     */
    private Intent microPhoneIntent;
    private boolean transferring = false;
    private boolean switchPending = false;
    /**
     * Cache from call id to display name, filled by putDisplayName and emptied entry by entry
     * through removeDisplayName.
     */
    private final Map<Integer, String> displayNames = new HashMap<>();
    /**
     * The audio route popup last built by showAudioRouteSelector. It is set back to null once a
     * route is picked.
     */
    private BasePopupView popupView;

    /**
     * Non-null while a call flip is in progress. getCurrentCallType then reports an answered
     * single call as CallFlip rather than SingleCall.
     */
    private SwitchFlipStatusVo switchFlipStatus;
    /**
     * The call ids, in list order, that were last joined into the multiparty call; null before any
     * join.
     */
    private int[] joinedCallIds;

    /**
     * Called from onCallEnded so the route popup does not stay open after the call. It does
     * nothing when no popup was built.
     */
    private void dismissPopup() {
        if (popupView != null) {
            popupView.n();
        }
    }

    /**
     * True only when the camera is the single denied permission for a video call (videoFlag 1).
     * For example, denied [CAMERA] gives true and the call goes ahead as voice, while denied
     * [CAMERA, RECORD_AUDIO] gives false and no call is made.
     */
    private boolean isCameraPermissionOnly(int videoFlag, List<String> permissions) {
        return videoFlag == 1 && permissions.size() == 1 && "android.permission.CAMERA".equals(permissions.get(0));
    }

    /**
     * Linear scan of the live list for a matching linked id. It returns false when the list is
     * empty.
     */
    private boolean hasCallWithLinkedId(String linkedId) {
        boolean found = false;
        if (CollectionUtils.isNotEmpty(calls)) {
            for (InCallModel c : calls) {
                if (c.getLinkedId().equals(linkedId)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private boolean shouldShowCallNotification(Context context, boolean isNotifyClicked) {
        // A notification replaces the call screen only when background notifications are allowed,
        // the screen is locked or the crash guard is on, and isNotificationAllowed passes. For
        // example, with the screen locked in push mode after a notification tap, the result is
        // false and the screen opens directly.
        boolean ok = AppManager.isBackgroundNotifyAllowed()
                && (ScreenUtils.isScreenLocked(context) || App.getInstance().isCrashGuardEnabled()
        ) && isNotificationAllowed(isNotifyClicked);
        Logger.info("isShowCallNotification:%b", ok);
        return ok;
    }

    private void popCallFragment(Activity context) {
        // popBackStack with flags 0 pops the entries above the one tagged tag_fragment_call and
        // keeps that entry. The support manager is used for FragmentActivity, and the platform
        // manager for any other activity.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).getSupportFragmentManager().popBackStack("tag_fragment_call", 0);
        } else {
            context.getFragmentManager().popBackStack("tag_fragment_call", 0);
        }
    }


    /**
     * Collects the ids of calls that are not on hold, in list order, and returns an empty array
     * for an empty list. holdAllMembers and unHoldAllMembers send this array to the SDK.
     */
    private int[] getUnHeldCallIds() {
        List<InCallModel> unHoldCalls = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(calls)) {
            for (InCallModel c : calls) {
                if (!c.isHold()) {
                    unHoldCalls.add(c);
                }
            }
        }
        int[] callIds = new int[unHoldCalls.size()];
        for (int i = 0; i < unHoldCalls.size(); i++) {
            callIds[i] = unHoldCalls.get(i).getCallId();
        }
        return callIds;
    }

    private void requestPermissionsAndCall(Activity context, String number, String trunkName, String route, String uniqueId, int isVideo, String specialCall) {
        // Builds the permission list. CAMERA is added only for video, and BLUETOOTH_CONNECT only
        // on Android 12 (S) and later, where that permission exists.
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (isVideo > 0) {
                permissions.addAll(Arrays.asList("android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                        "android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH_CONNECT"));
            } else {
                permissions.addAll(Arrays.asList("android.permission.READ_PHONE_STATE",
                        "android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH_CONNECT"));
            }
        } else {
            if (isVideo > 0) {
                permissions.addAll(Arrays.asList("android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                        "android.permission.RECORD_AUDIO"));
            } else {
                permissions.addAll(Arrays.asList("android.permission.READ_PHONE_STATE",
                        "android.permission.RECORD_AUDIO"));
            }
        }

        PermissionManager.getInstance().requestPermissions(context, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> successfulPermissions) {
                // Video set-up runs only when isVideo is exactly 1, while the camera request above
                // is made for any positive value.
                if (isVideo == 1) {
                    VideoCallManager.getInstance().refreshCaptureDevices();
                    VideoCallManager.getInstance().showWwanTip();
                }
                startOutgoingCall(context, number, trunkName, route, uniqueId, isVideo, specialCall);

            }

            @Override
            public void onFailure(List<String> denied) {
                // Only a lone camera denial still places the call, downgraded to voice by passing
                // isVideo 0. Any other denial leaves the request without a call.
                if (isCameraPermissionOnly(isVideo, denied)) {
                    startOutgoingCall(context, number, trunkName, route, uniqueId, 0, specialCall);
                }
            }
        }, permissions);
    }

    private void startOutgoingCall(Context context, String number, String trunkName, String route, String uniqueId, int isVideo, String specialCall) {

        // Stores the formatted number as the last dialled number before any call exists, so the
        // same formatting as dialNumber applies.
        SpUtils.putString(context, "last_call_out_number", ColorTextUtils.formatNumber(number, LoginManager.getInstance().isMultiCallSupported()));

        // Call id -1 marks a model the SDK does not know yet. The model goes to the call screen in
        // the intent extra, and no SDK call is placed here.
        InCallModel inCallModel = new InCallModel(-1, route, number, trunkName);
        inCallModel.setCallOut(true);
        inCallModel.setIncomeTime(System.currentTimeMillis());
        inCallModel.setUnique(uniqueId);
        inCallModel.setVideoStatus(isVideo);
        inCallModel.setSpecialcall(specialCall);
        // Ordinary dials pass an empty unique id and leave pendingCall as it was. Only takeover
        // calls from callDevice become the pending call.
        if (!TextUtils.isEmpty(uniqueId)) {
            setPendingCall(inCallModel);
        }
        startCallActivity(context, inCallModel);
    }

    public static CallManager getInstance() {
        // Double-checked locking: the unlocked check avoids synchronizing on every call, and the
        // check under the lock stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    private static int compareDeviceType(SwitchAndFlipItem a, SwitchAndFlipItem b) {
        // The web client type comes first, and the desktop client type comes before everything
        // except the web type. Two fxs or sip entries are ordered by display name, and every other
        // pair returns 1. For example, a desktop entry against a web entry reaches the last branch
        // and returns 1, so the web entry sorts ahead.
        String typeA = a.getType(), typeB = b.getType();
        if ((typeA.equals("linkusweb") || (typeA.equals("linkusdesktop") && !typeB.equals("linkusweb")))) {
            return -1;
        } else if ((typeA.equals("fxs") || typeA.equals("sip")) && (typeB.equals("fxs") || typeB.equals("sip"))) {
            return a.getTypeName().compareTo(b.getTypeName());
        } else {
            return 1;
        }
    }

    private static int compareBridgeTime(SwitchAndFlipItem a, SwitchAndFlipItem b) {

        // Orders devices by the bridge timestamp of their current call, earliest first. The
        // difference is cast to int for the comparator result.
        return (int) (a.getDevice().getCallVo().getBridge_timestamp() - b.getDevice().getCallVo().getBridge_timestamp());
    }

    private void selectFlipAudioRoute(int[] routes, Context context, int position) {

        // Applies the picked route with initialized false, which sets routeChanging so
        // refreshAudioRoute leaves it alone. The popup position indexes the route array shown, for
        // example position 0 is route 3 here.
        changeAudioRoute(routes[position], context, false);
        popupView = null;
    }

    private void selectAudioRoute(int[] routes, Context context, int position) {

        // Same as the flip case, but the list is earpiece, speaker and Bluetooth, so position 0
        // maps to route 0.
        changeAudioRoute(routes[position], context, false);
        popupView = null;
    }

    private Void syncRecordStatus(ResultModel result) throws Exception {
        // Runs on the task pool. It parses the record-status JSON, updates each call from the
        // call_list entries and posts a status event for the first call so the UI refreshes.
        // Errors are reported rather than thrown, and the finally block removes the call task in
        // both cases. The null return satisfies FutureTask's Void result.
        try {
            String jsonString = (String) result.getObject();
            if (!TextUtils.isEmpty(jsonString) && hasCalls()) {
                JSONObject data = (JSONObject) JSON.parse(jsonString);
                JSONArray array = data.getJSONArray("call_list");
                if (CollectionUtils.isNotEmpty(array)) {
                    for (Object o : array) {
                        updateRecordStatus((JSONObject) o);
                    }
                    EventBus.getDefault().post(new CallStatusEvent(getInstance().getCalls().getFirst()));
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, "syncRecordStatus");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }
        return null;
    }

    private String getFirstCallNumber() {
        LinkedList<InCallModel> calls = getCalls();
        String number = null;
        if (CollectionUtils.isNotEmpty(calls)) {
            InCallModel first = calls.getFirst();
            // Picks the number that audio route changes are reported against. A conference uses
            // its admin. An answered multiparty call uses the list tail, the earliest call,
            // because new legs are added at the head. Any other call uses the head's own number.
            // The result is null for an empty list.
            if (!TextUtils.isEmpty(first.getConfId())) {
                number = first.getConfAdmin();
            } else if (first.isMultiparty() && first.isRealAnswer()) {
                number = calls.getLast().getCallNumber();
            } else {
                number = first.getCallNumber();
            }
        }
        return number;
    }

    private void makeAttendedTransferCall(Activity context, String route, String trunkName, String number, String specialCall) {
        // Attended transfer: the new leg is put at the head before the SDK call, so
        // getCurrentCallType sees a transfer at the head. It then replaces the ExternalModel
        // placeholder with the contact lookup result.
        Logger.info("attendedTransferCall   callee==" + number + "  prefixName==" + trunkName + "  prefix==" + route + "  specialCall==" + specialCall);

        InCallModel inCallModel = new InCallModel(number, number, trunkName);
        inCallModel.setObject(new ExternalModel(number));
        inCallModel.setCallOut(true);
        inCallModel.setTransfer(true);

        if (CollectionUtils.isNotEmpty(calls)) {

            calls.addFirst(inCallModel);
            boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);
            // The SDK's return value becomes the leg's call id. The network flag is 1 when
            // connected and 0 otherwise, and video is 0.
            inCallModel.setCallId(AppSdk3.makeNewCall(number, route, isNetworkConnected ? 1 : 0, "", 0, specialCall));
            Object entry = CallNumberHelper.getInstance().getContactInfo(number, true);
            inCallModel.setCallName(CallNumberHelper.getInstance().getNameOf(entry));
            inCallModel.setObject(entry);
        } else {

            // With no call left to transfer, everything is torn down. The fragment is still popped
            // below in both cases.
            finishAllCall(context);
        }
        popCallFragment(context);
    }

    private void blindTransfer(Context context, String number) {

        if (CollectionUtils.isNotEmpty(calls)) {

            Logger.info("盲转移 通话情况:" + calls + ";呼出号码:" + number);
            int callId = calls.getFirst().getCallId();
            String phoneNumber = calls.getFirst().getCallNumber();
            if (getInstance().isCallKitBound()) {
                CallKitHelper.instance.reportCallEnded(phoneNumber, 0);
            }
            AppSdk3.blindTransfer(callId, number, 0);
            hangUpCall(callId, context);
            popCallFragment((Activity) context);
        }
    }

    private void postCallEvent() {
        EventBus.getDefault().post(new AudioRouteEvent());
    }

    private void callWithRoute(Activity context, String number, String trunkName, String route, int isVideo, String specialCall) {
        // Debounce under the instance lock, so two taps on different threads read the same
        // lastCallTime. For example, taps at 1000 ms and 1300 ms give a difference of 300, so the
        // second is ignored and lastCallTime stays 1000. An accepted tap updates the time even if
        // a later check below stops the call.
        synchronized (this) {
            long dst_time = System.currentTimeMillis() - lastCallTime;
            if (dst_time < 500) {
                Logger.info("重复呼出，忽略这通呼出！！");
                return;
            }
            lastCallTime = System.currentTimeMillis();
        }
        if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
            ToastUtils.showTip(R.string.call_floatboard_notAllowed);
            Logger.info("悬浮窗不支持拨打电话");
            return;
        }
        if (App.getInstance().isInCall()) {
            Logger.info("gsm通话中,限制呼出");
        }
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);
        if (!isNetworkConnected) {
            Logger.info("callWithRoute isNetworkConnected :" + false);
            ToastUtils.showError(R.string.nonetworktip_error);
            return;
        }
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showMessage(context.getString(R.string.me_tip_empty, context.getString(R.string.contacts_number)));
            return;
        }
        // Only after every guard passes: the SIP handler is registered and the dial pad is told to
        // clear through a sticky event. The call then goes through the permission request with an
        // empty unique id, so it never becomes pendingCall.
        AppSdk.registerSipHandler();
        EventBus.getDefault().postSticky(new ClearNumberEvent());
        requestPermissionsAndCall(context, number, trunkName, route, "", isVideo, specialCall);
    }

    private boolean isNotificationAllowed(boolean isNotifyClicked) {
        // False only when the app is in push mode and the screen was opened from a notification
        // tap.
        return !(PushModeHandler.isPushMode() && isNotifyClicked);
    }


    public void consultTransfer(int srcCallId, int dstCallId, int transferFlag) {
        // Works on a copy, so the shared calls list is not changed here. The first two calls are
        // reported ended to CallKitHelper when it is bound, the SDK performs the transfer, and a
        // CDR is written for each of the first two entries. The transfer result is only logged.
        if (!CollectionUtils.isNotEmpty(calls)) {
            return;
        }
        LinkedList<InCallModel> newCalls = new LinkedList<>(calls);
        String firstCallNumber = newCalls.getFirst().getCallNumber();
        if (getInstance().isCallKitBound()) {
            CallKitHelper.instance.reportCallEnded(firstCallNumber, 0);
            if (newCalls.size() > 1) {
                String secondCallNumber = newCalls.get(1).getCallNumber();
                CallKitHelper.instance.reportCallEnded(secondCallNumber, 0);
            }
        }
        int rst = AppSdk3.transfer(srcCallId, dstCallId, transferFlag);
        Logger.info("咨询转 result = %d", rst);
        if (!newCalls.isEmpty()) {
            InCallModel removed = newCalls.removeFirst();
            CallLogManager.getInstance().updateCdr(removed, "", "");
        }
        if (!newCalls.isEmpty()) {
            InCallModel removed = newCalls.removeFirst();
            CallLogManager.getInstance().updateCdr(removed, "", "");
        }
    }

    public boolean canRecordAnyCall() {
        // True only on a supported server when at least one call can be recorded. It returns false
        // for an empty list.
        LinkedList<InCallModel> calls = getCalls();
        boolean result = false;
        if (LoginManager.getInstance().isSupportedServer()) {
            if (CollectionUtils.isNotEmpty(calls)) {
                for (InCallModel call : calls) {
                    if (call.isRecordAble()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void setCalls(LinkedList<InCallModel> calls) {
        // Stores its own copy, so later changes to the caller's list do not reach the shared
        // state.
        this.calls = new LinkedList<>(calls);
    }

    public void toggleSpeaker(AudioManager audioManager, Context context, String number) {
        // The remote control is registered before the route changes. From the speaker (1) the
        // route goes to the wired headset (3) if one is attached, otherwise to the earpiece (0),
        // and audio is switched to the earpiece either way. Any other current route, Bluetooth
        // included, goes to the speaker. The final route is reported with the given number.
        RemoteControlManager.getInstance().register(audioManager, CallToneManager.getInstance().getAudioFocusListener());
        if (getAudioRoute() == 1) {
            setAudioRoute(CallToneManager.getInstance().isHeadsetConnected(context)
                    ? 3 : 0);
            CallToneManager.getInstance().switchToEarpiece(context);
        } else {
            setAudioRoute(1);
            CallToneManager.getInstance().switchToSpeaker(context);
        }
        CallToneManager.getInstance().notifyAudioRoute(getAudioRoute(), number);
    }

    public boolean isAnyCallRecording(LinkedList<InCallModel> calls) {
        // Same check as canRecordAnyCall, but on the recording flag and on a list passed in by the
        // caller.
        boolean result = false;
        if (LoginManager.getInstance().isSupportedServer()) {
            if (CollectionUtils.isNotEmpty(calls)) {
                for (InCallModel call : calls) {
                    if (call.isRecord()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void setSwitchPending(boolean switchPending) {
        this.switchPending = switchPending;
    }

    public void updateRecordStatus(JSONObject item) {
        // A call matches an entry when its SIP call id equals the caller or callee SIP id. A
        // non-matching call is touched only for a conference entry whose feature number equals its
        // call number: recording then follows the status and recording control is turned off for
        // good. A matching call gets: recording gives recording and recordable, stop gives
        // neither, any other status gives not recording but recordable. The loop runs over a copy.
        String recordStatus = item.getString("record_status");
        String callerSipId = item.getString("caller_sip_callid");
        String calleeSipId = item.getString("callee_sip_callid");
        String callFeature = item.getString("call_feature");
        String callFeatureNumber = item.getString("call_feature_number");

        for (InCallModel inCallModel : new LinkedList<>(getInstance().getCalls())) {
            if (!Objects.equals(inCallModel.getSipCallId(), callerSipId)
                    && !Objects.equals(inCallModel.getSipCallId(), calleeSipId)) {
                if ("conference".equals(callFeature)) {
                    if (Objects.equals(callFeatureNumber, inCallModel.getCallNumber())) {
                        boolean isRecording = Objects.equals(recordStatus, "recording");
                        inCallModel.setAlwaysDisableRecord(true);
                        inCallModel.setRecord(isRecording);
                    }
                }
                continue;
            }

            if (Objects.equals(recordStatus, "recording")) {
                inCallModel.setRecord(true);
                inCallModel.setRecordAble(true);
            } else if (Objects.equals(recordStatus, "stop")) {
                inCallModel.setRecord(false);
                inCallModel.setRecordAble(false);
            } else {
                inCallModel.setRecord(false);
                inCallModel.setRecordAble(true);
            }
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public void setSwitchFlipStatus(SwitchFlipStatusVo switchFlipStatus) {
        this.switchFlipStatus = switchFlipStatus;
    }

    public void setConferenceHold(boolean conferenceHold) {
        this.conferenceHold = conferenceHold;
    }

    public InCallModel getCallById(int callId) {
        // Searches a copy, so the live list can change during the scan.
        LinkedList<InCallModel> newCalls = new LinkedList<>(getInstance().getCalls());
        return findCallById(callId, newCalls);
    }

    public boolean isRecordPaused() {
        // True only on a supported server whose login result has ctl record set to yes. Other
        // values, or an unsupported server, give false.
        boolean pauseRecord = false;
        if (LoginManager.getInstance().isSupportedServer()) {
            String ctlRecord = LoginManager.getInstance().getLoginResultModel().getCtlRecord();
            pauseRecord = Objects.equals(ctlRecord, "yes");
        }
        Logger.info("isPauseRecord:%b", pauseRecord);
        return pauseRecord;
    }

    public void setConferenceHoldTime(long conferenceHoldTime) {
        this.conferenceHoldTime = conferenceHoldTime;
    }

    public InCallModel findCallById(int callId, LinkedList<InCallModel> newCalls) {
        // Returns the first call with the id, or null for no match or an empty list.
        InCallModel call = null;
        if (CollectionUtils.isNotEmpty(newCalls)) {
            for (InCallModel inCallModel : newCalls) {
                if (callId == inCallModel.getCallId()) {
                    call = inCallModel;
                    break;
                }
            }
        }
        return call;
    }

    public void setMultiParty(boolean multiParty) {
        this.multiParty = multiParty;
    }

    public void finishAllCall(Context context) {
        // Teardown order matters. The call screen and its notification go first, then the transfer
        // and multiparty flags are reset and the ringtone stops. Audio focus is released only when
        // no system phone call is off-hook (isInCall2), so that call keeps its audio. The route
        // goes back to -1 so the next call detects devices again, and the microphone service stops
        // if its intent exists.
        Logger.info("finishAllCall");
        getInstance().setFinishing(false);
        finishCallActivity();

        AppSdk.handler.sendEmptyMessage(1009);
        setTransferring(false);
        setMultiParty(false);

        CallToneManager.getInstance().stopRingtone();
        if (!isInCall2()) {
            CallToneManager.getInstance().releaseAudio();
        }
        CallToneManager.getInstance().reset();
        RemoteControlManager.getInstance().unregister(context);
        CallToneManager.getInstance().setAudioMode(0);
        setAudioRoute(-1);
        setRouteChanging(false);

        if (getInstance().getMicroPhoneIntent() != null) {
            Logger.info("stopService MicroPhoneService");
            context.stopService(getInstance().getMicroPhoneIntent());
        }
        VideoCallManager.getInstance().setHideDialPad(false);
    }

    public void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    public void finishCallActivity() {
        // The activity is looked up by class name. It is finished unless already destroyed, and
        // the notification is cancelled whether the activity was found or not.
        Activity activity = AppManager.findActivity(CallContainerActivity.class.getName());
        Logger.info("结束通话页面情况: " + (activity != null ? activity.isDestroyed() : "null"));
        if (activity != null) {
            if (!activity.isDestroyed()) {
                activity.finish();
            }
        }
        NotificationUtils.cancelNotification(App.getInstance().getAppContext(), notificationId);
    }

    public boolean isSingleCall() {
        // True for exactly one call.
        return CollectionUtils.isNotEmpty(getCalls()) && getCalls().size() == 1;
    }

    public void setMicroPhoneIntent(Intent microPhoneIntent) {
        this.microPhoneIntent = microPhoneIntent;
    }

    public boolean isSpeakerRoute() {

        return getAudioRoute() == 1;
    }

    public void setRouteChanging(boolean routeChanging) {
        this.routeChanging = routeChanging;
    }

    public int[][] getCallStatusArrays() {
        // Builds three parallel rows in list order: call ids, hold flags (1 held, 0 not) and mute
        // flags (1 muted, 0 not). For example, A (id 5, held) and B (id 7, muted) give
        // [[5,7],[1,0],[0,1]]. With no calls every row is null, not empty, and unHoldCall relies
        // on that when it tests callIds for null.
        int[][] callStatusStrings = new int[3][];
        int[] callIds = null;
        int[] holdStatuses = null;
        int[] muteStatuses = null;
        if (CollectionUtils.isNotEmpty(calls)) {
            int callCount = calls.size();
            callIds = new int[callCount];
            holdStatuses = new int[callCount];
            muteStatuses = new int[callCount];
            for (int i = 0; i < callCount; i++) {
                InCallModel inCall = calls.get(i);
                callIds[i] = inCall.getCallId();
                holdStatuses[i] = inCall.isHold() ? 1 : 0;
                muteStatuses[i] = inCall.isMute() ? 1 : 0;
            }
        }
        callStatusStrings[0] = callIds;
        callStatusStrings[1] = holdStatuses;
        callStatusStrings[2] = muteStatuses;
        return callStatusStrings;

    }

    public boolean hasCallDevices() {

        return CollectionUtils.isNotEmpty(getDevices());
    }

    public void setMultiPartyTime(long multiPartyTime) {
        this.multiPartyTime = multiPartyTime;
    }

    public int getAudioRoute() {
        // The first call counts as video when its video status is above CallMode.Voice's ordinal.
        boolean isVideoCall = CollectionUtils.isNotEmpty(calls) &&
                calls.getFirst().getVideoStatus() > CallMode.Voice.ordinal();

        // Resolves the route only while it is -1, and caches it until setAudioRoute(-1): Bluetooth
        // 2, then wired headset 3, then speaker 1 for a video call, otherwise earpiece 0. For
        // example, with no accessories and a video first call the result is 1.
        if (audioRoute == -1) {
            if (CallToneManager.getInstance().isBluetoothConnected()) {
                audioRoute = 2;
            } else if (CallToneManager.getInstance().isHeadsetConnected(App.getInstance().getAppContext())) {
                audioRoute = 3;
            } else {
                audioRoute = isVideoCall ? 1 : 0;
            }
        }
        return audioRoute;
    }

    public boolean hasTransferDevices() {

        return CollectionUtils.isNotEmpty(getTransferDevices());
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public InCallModel getActiveCallById(int callId) {
        // Like getCallById, but scans the live list without copying it.
        if (hasCalls()) {
            for (InCallModel c : calls) {
                if (c.getCallId() == callId) {
                    return c;
                }
            }
        }
        return null;
    }

    public boolean supportsMultiCall() {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        // True only when there is a login result and its multi-call support level is 3 or higher.
        return loginResultModel != null && loginResultModel.getSupportMultiCall() >= 3;
    }

    public void setPendingCall(InCallModel currentCall) {
        this.pendingCall = currentCall;
    }

    public InCallModel findCallByLinkedId(String linkedId, long incomeTime) {
        // Both the linked id and the start timestamp must match, so two calls on the same linked
        // id are told apart. It returns null when neither matches.
        InCallModel currentCall = null;
        if (hasCalls()) {
            for (InCallModel newCall : calls) {
                if (Objects.equals(newCall.getLinkedId(), linkedId) && incomeTime == newCall.getStartTimestamp()) {
                    currentCall = newCall;
                    break;
                }
            }
        }
        return currentCall;
    }

    /**
     * Reports whether a system phone call is active. On Android 12 and later it asks
     * TelecomManager, and returns false when READ_PHONE_STATE is not granted. Before that it
     * checks TelephonyManager's call state against 2, CALL_STATE_OFFHOOK.
     */
    @SuppressLint("MissingPermission")
    public boolean isInCall2() {
        boolean isOffhook = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(App.getInstance().getAppContext(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            TelecomManager tm = (TelecomManager) App.getInstance().getSystemService(Context.TELECOM_SERVICE);
            return tm.isInCall();
        } else {
            TelephonyManager tm = (TelephonyManager) App.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && 2 == tm.getCallState()) {
                isOffhook = true;
            }
            return isOffhook;
        }
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    public List<CallDeviceVo> getDevices() {
        return devices;
    }

    public boolean isFinishing() {
        return finishing;
    }

    public void showAudioRouteSelector(Context context) {
        // Two variants are built. With a wired headset attached the first entry is the handset
        // with route 3, otherwise the earpiece with route 0. Speaker 1 and Bluetooth 2 follow in
        // both, and the popup's click position indexes the matching route array.
        String bluetooth = context.getString(R.string.call_bluetooth);
        String[] audioRouteStrings = new String[]{context.getString(R.string.call_earpiece), context.getString(R.string.call_audio_speaker)};
        String[] audioRouteStringsFlip = new String[]{context.getString(R.string.call_handset), context.getString(R.string.call_audio_speaker)};

        List<String> arrayList = new ArrayList<>(Arrays.asList(audioRouteStrings));
        arrayList.add(bluetooth);
        List<String> arrayListFlip = new ArrayList<>(Arrays.asList(audioRouteStringsFlip));
        arrayListFlip.add(bluetooth);

        int[] audioRouteInts = new int[]{0, 1, 2};
        int[] audioRouteIntsFlip = new int[]{3, 1, 2};
        int[] audioRouteResources = new int[]{R.drawable.icon_earpiece_small, R.drawable.icon_speaker_small, R.drawable.icon_bluetooth_small};
        int[] audioRouteResourcesFlip = new int[]{R.drawable.icon_headset_small, R.drawable.icon_speaker_small, R.drawable.icon_bluetooth_small};
        boolean isFlipping = CallToneManager.getInstance().isHeadsetConnected(context);
        Popup.PopupBuilder builder = new Popup.PopupBuilder(context).setDismissOnTouchOutside(true);
        popupView = builder.asCustom(isFlipping ? new AudioPopupView(context, arrayListFlip, audioRouteResourcesFlip, audioRouteIntsFlip,
                (position) -> selectFlipAudioRoute(audioRouteIntsFlip, context, position))
                : new AudioPopupView(context, arrayList, audioRouteResources, audioRouteInts,
                        (position) -> selectAudioRoute(audioRouteInts, context, position))).H();

    }

    public int[] getCallIds() {

        // Rebuilds all three status rows and returns only the ids, so the result is null when
        // there are no calls.
        return getCallStatusArrays()[0];
    }

    public boolean isBluetoothRoute() {
        return getAudioRoute() == 2;
    }

    public boolean isCallKitBound() {
        // True when CallKitHelper has a live instance. Transfers, hold and unhold report to it
        // only then.
        return CallKitHelper.instance != null;
    }

    public void joinConference(int callId, int[] callIds, int[] holdStatuses, int[] muteStatuses, int count) {
        Logger.info("joinMultiPartyCalls currCallId=%d, count=%d", callId, count);
        // The three arrays must be parallel and count sized to them. callIds is cloned after the
        // join so that later changes to the caller's array cannot change the snapshot
        // isConferenceJoined compares against.
        AppSdk3.conferenceJoin(callId, callIds, holdStatuses, muteStatuses, count);
        joinedCallIds = callIds.clone();
    }

    /**
     * True while a multiparty call is on and its current calls are exactly the ones joined last, so
     * a repeated unhold callback does not join them twice, while a newly added member still gets
     * joined.
     */
    public boolean isConferenceJoined() {
        // For example, after a join of [9,5] a new leg 11 is added at the head, getCallIds becomes
        // [11,9,5] and the result is false, so the next unhold joins all three.
        return isMultiParty() && joinedCallIds != null && Arrays.equals(joinedCallIds, getCallIds());
    }

    /**
     * The SDK reported the multiparty call: every call in the list now belongs to it, so each is
     * marked multiparty (getCurrentCallType then shows the multiparty call) and its timer starts if
     * it has not.
     */
    public void refreshCalls() {
        for (InCallModel c : getCalls()) {
            c.setMultiparty(true);
        }
        if (getMultiPartyTime() == 0) {
            setMultiPartyTime(System.currentTimeMillis());
        }
    }

    /**
     * The view that shows the remote video now: the call screen's full-size video view, else the
     * floating window's video view while the window is shown. Null when neither is on screen.
     */
    public View getVideoWindow() {
        Activity activity = AppManager.findActivity(CallContainerActivity.class.getName());
        View view = activity != null ? activity.findViewById(R.id.fl_full) : null;
        // The floating window's view is tried only when the full-size view is missing or hidden.
        // The final isShown check then turns away a floating view that is not visible as well.
        if ((view == null || !view.isShown()) && FloatWindowHelper.getInstance().isFloatWindowShowing()) {
            View floatView = FloatWindow.getView("FLOAT_WINDOW");
            view = floatView != null ? floatView.findViewById(R.id.videoView) : null;
        }
        return view != null && view.isShown() ? view : null;
    }

    /**
     * After a reconnect the login may differ: the other devices of the extension (flip and switch
     * targets) are dropped and fetched again.
     */
    public void resetUserInfo() {
        // The list is cleared first, so when flip and switch are unsupported or the fetch fails,
        // the list is left empty rather than out of date.
        getDevices().clear();
        initCallFlipDevices();
    }

    /**
     * After a reconnect: each placed call is checked with the SDK by applying its mute state again,
     * which fails for a call id the SDK no longer has. Such calls are removed (their CDR written,
     * state 6 posted), and the call screen is closed when none is left.
     */
    public void syncCallIds() {
        boolean dropped = false;
        for (InCallModel c : new LinkedList<>(getCalls())) {
            int callId = c.getCallId();
            // Ids of -1 or less were never given by the SDK and are skipped. Muting again is used
            // as the probe, and any non-zero return counts as a call the SDK no longer has. The
            // loop runs over a copy because removeCall changes the live list.
            if (callId > -1 && ((c.isMute() || isMuted()) ? AppSdk3.mute(callId) : AppSdk3.unMute(callId)) != 0) {
                Logger.info("syncCallIds callId=%d is gone from the SDK", callId);
                removeCall(callId, getCalls());
                c.setCallState(6);
                EventBus.getDefault().post(new CallStatusEvent(200, c.getCallState(), callId, c.isCallOut(), c.getCallNumber()));
                dropped = true;
            }
        }
        // Teardown runs only when this pass dropped something, so an empty list that was empty
        // before is left alone.
        if (dropped && !hasCalls()) {
            finishAllCall(App.getInstance().getAppContext());
        }
    }

    public void fetchRecordStatus() {
        // The SDK query runs on the caller's thread. Parsing is moved to the task pool with a
        // FutureTask, and a non-zero result code is dropped.
        if (LoginManager.getInstance().isSupportedServer() && hasCalls()) {
            ResultModel result = AppSdk.getPSeriesCallRecordStatus();
            if (result.getCode() == 0) {
                FutureTask<Void> task = new FutureTask<>(() -> syncRecordStatus(result));
                TaskPoolManager.getInstance().submitCall(task);
            }
        }
    }

    public LinkedList<InCallModel> getCalls() {
        return calls;
    }

    public void updateCallDevices(JSONObject jobj) {
        // Remembers whether the list was non-empty, then rebuilds it from the list array, masking
        // numbers and leaving out the mobile device type.
        boolean hasCallDevices = CollectionUtils.isNotEmpty(devices);
        devices.clear();
        JSONArray devicesArray = jobj.getJSONArray("list");
        if (CollectionUtils.isNotEmpty(devicesArray)) {
            for (Object obj : devicesArray) {
                CallDeviceVo deviceVo = VoParseUtils.parseCallDeviceVo(obj.toString(), CallDeviceVo.class);
                if (!Objects.equals(deviceVo.getDevice_type(), "linkusmobile")) {
                    CallNumberHelper.getInstance().maskCallVo(deviceVo);
                    devices.add(deviceVo);
                }
            }
        }
        // The first call's status is reposted only when the device list changes between empty and
        // non-empty during a call, so the UI can show or hide device actions. CallDeviceEvent is
        // posted on every update. For example, going from none to one desktop device during a call
        // posts both events.
        if (hasCallDevices != CollectionUtils.isNotEmpty(devices) && getInstance().hasCalls()) {
            EventBus.getDefault().post(new CallStatusEvent(getInstance().getCalls().getFirst()));
        }
        EventBus.getDefault().post(new CallDeviceEvent());
    }

    public void startCall(Activity activity, String number, String prefix, String trunk, boolean attended) {
        // A transfer entry point: it goes through dialNumber, which transfers the head call rather
        // than starting a fresh one.
        dialNumber(activity, number, prefix, trunk, attended, "");
    }

    public int getCallCount() {

        return CollectionUtils.isNotEmpty(calls) ? calls.size() : 0;
    }

    public void dialNumber(Activity activity, String number, String route, String trunkName, boolean attended, String specialCall) {
        // For an empty number after formatting, a tip is shown and the call fragment is popped.
        // Attended transfer adds a new leg. Otherwise the head call is blind transferred to the
        // route prefix joined to the number, for example route 9 and number 100 give 9100, and
        // trunkName is not used.
        number = ColorTextUtils.formatNumber(number, LoginManager.getInstance().isMultiCallSupported());
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showMessage(activity.getString(R.string.me_tip_empty, activity.getString(R.string.contacts_number)));
            popCallFragment(activity);
            return;
        }
        if (attended) {
            makeAttendedTransferCall(activity, route, trunkName, number, specialCall);
        } else {
            blindTransfer(activity, route + number);
        }
    }

    public ContactEntry getCallDisplayName(String displayName, String
            number, String uniqueId, boolean isPseries) {
        // The number Conference takes the display name looked up in real time. For any other
        // number, the contact lookup's number field holds the resolved name, and when it only
        // echoes the number the trimmed display name is used instead. The final label is written
        // back into the number field, through buildCallName on supported servers.
        String trimmedName = displayName.trim();
        ContactEntry contactInfo = new ContactEntry();
        String fromName;
        if ("Conference".equals(number)) {
            fromName = AppManager.getDisplayNameByNumberRealtime(trimmedName, true);
        } else {
            contactInfo = CallNumberHelper.getInstance().getContactInfoWithRemote(number, displayName, uniqueId, true);
            fromName = contactInfo.getNumber();
            if (fromName.equals(number)) {
                fromName = trimmedName;
            }
        }
        Logger.debug("getCallName fromName:%s, fromNumber:%s, callName:%s", trimmedName, (number), fromName);
        contactInfo.setNumber(LoginManager.getInstance().isSupportedServer() ? buildCallName(trimmedName, fromName, isPseries) : fromName);
        return contactInfo;

    }

    public void startIncomingCallActivity(Context context) {
        Logger.info("启动来电");
        // Incoming calls use the same choice as a notification tap, with isNotifyClicked false.
        jumpToCallActivity(context, false);
    }

    public void unHoldAllMembers() {
        // Sends the ids of calls not on hold. When exactly one such id exists and the head's hold
        // status is 1, the SDK gets flag 1 and the head's status is reset to 0; otherwise the flag
        // is 0. The conference hold flag and its time are cleared afterwards.
        int[] callIds = getUnHeldCallIds();
        int holdCount = callIds.length;
        Logger.info("unHoldAllMember callIds:%s", Arrays.toString(callIds));
        InCallModel conferenceCallModel = calls.getFirst();
        if (holdCount == 1 && conferenceCallModel.getHoldStatus() == 1) {
            AppSdk3.conferenceUnHoldAll(callIds, holdCount, 1);
            conferenceCallModel.setHoldStatus(0);
        } else {
            AppSdk3.conferenceUnHoldAll(callIds, holdCount, 0);
        }
        setConferenceHold(false);
        setConferenceHoldTime(0L);

    }

    public List<CallDeviceVo> getTransferDevices() {
        // Keeps devices that have a current call marked switchable (is_can_switch 1). Devices
        // without a call are left out.
        List<CallDeviceVo> list = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(devices)) {
            for (CallDeviceVo device : devices) {
                if (device.getCallVo() != null && device.getCallVo().getIs_can_switch() == 1) {
                    list.add(device);
                }
            }
        }
        return list;
    }

    public void jumpToCallActivity(Context context, boolean isNotifyClicked) {
        // The notification path is taken when shouldShowCallNotification allows it; otherwise the
        // call screen opens with no call model attached.
        Logger.info("jump2CallActivity isNotifyClicked:%b", isNotifyClicked);
        if (shouldShowCallNotification(context, isNotifyClicked)) {
            showCallNotification(context, true);
        } else {
            startCallActivity(context, null);
        }
    }

    public void unmuteAll(boolean save) {
        // The SDK unmutes every call. Per-call flags are cleared only when save is true, and the
        // global flag is cleared whenever the list is non-empty.
        if (CollectionUtils.isNotEmpty(calls)) {
            for (InCallModel c : calls) {
                AppSdk3.unMute(c.getCallId());
                if (save) {
                    c.setMute(false);
                }
            }
            setMuted(false);
        }
    }

    public CallState getCurrentCallType() {

        // Decision tree on the head call. One call: accepted gives SingleCall, or CallFlip during
        // a flip; an outgoing call not yet accepted gives Calling; an incoming one gives Ring
        // unless its linked-id record has state 1. Several calls: a multiparty head gives
        // MultiPartyCall once accepted and really answered, else MultiPartyRing. Otherwise two
        // calls give CallTransfer for a transfer head, then CallWaiting or CallWaitingRing by
        // whether the tail is accepted, and three or more give ThreeCall.
        CallState callState = CallState.Null;
        if (CollectionUtils.isNotEmpty(calls)) {

            InCallModel inCallModel = calls.getFirst();
            Logger.info("获取当前通话类型 总的通话详情：" + calls
                    + " 当前通话callId==" + inCallModel.getCallId()
                    + "  当前通话状态=" + inCallModel.getCallState()
                    + " (通话状态：0 null,1 calling,2 incoming,3 响铃,4 连接中,5 接通,6 挂断 )");
            if (calls.size() == 1) {//一通

                if (inCallModel.isAccept()) {//该通话接听
                    if (getInstance().getSwitchFlipStatus() == null) {
                        callState = CallState.SingleCall;//通话中
                    } else {
                        callState = CallState.CallFlip;//翻转中
                    }
                } else {//未接听
                    if (inCallModel.isCallOut()) {//本方发起的
                        callState = CallState.Calling;//正在呼出
                    } else {//对方发起的
                        LinkedIdModel linkedIdModel = LinkedIdManager.getInstance().findByLinkedId(inCallModel.getLinkedId());
                        if (linkedIdModel != null && linkedIdModel.getState() == 1) {
                            callState = CallState.SingleCall;//通话中
                        } else {
                            callState = CallState.Ring;//响铃中
                        }
                    }
                }

            } else {//多通

                if (inCallModel.isMultiparty()) {
                    if (inCallModel.isAccept() && inCallModel.isRealAnswer()) {//接通中
                        callState = CallState.MultiPartyCall;//多方通话中
                    } else {//响铃中
                        callState = CallState.MultiPartyRing;//多方振铃中
                    }
                } else {
                    if (calls.size() == 2) {//两通
                        if (inCallModel.isTransfer()) {
                            callState = CallState.CallTransfer;
                        } else {
                            if (calls.getLast().isAccept()) {//第二通接通
                                callState = CallState.CallWaiting;//呼叫等待
                            } else {
                                callState = CallState.CallWaitingRing;//第二通振铃中
                            }
                        }
                    } else {//三通
                        callState = CallState.ThreeCall;//三通
                    }
                }
            }
        }

        Logger.info("获取当前通话类型===" + callState.name());

        return callState;
    }

    public void unMuteMember(InCallModel inCallModel) {
        // The SDK receives the full status rows together with the target id. The member's mute
        // flag changes only when the SDK returns 0.
        int[] callIds = getCallIds();
        int[] holdStatuses = getHoldStates();
        int[] muteStatuses = getMuteStates();
        int conferenceUnMute = AppSdk3.conferenceUnMute(inCallModel.getCallId(), callIds, holdStatuses, muteStatuses, callIds.length);
        if (conferenceUnMute == 0) {
            inCallModel.setMute(false);
        }
    }

    public String getDisplayName(int callId) {
        // Returns null for an id with no cached name.
        if (displayNames.containsKey(callId)) {
            return displayNames.get(callId);
        }
        return null;
    }

    public InCallModel getFirstCall() {
        // Null instead of an exception when the list is empty.
        return hasCalls() ? calls.getFirst() : null;
    }

    public SwitchFlipStatusVo getSwitchFlipStatus() {

        return switchFlipStatus;
    }

    public List<SwitchAndFlipItem> getSwitchFlipDevices() {

        // Each device becomes an item holding its raw type, a readable label, its IP and whether
        // it can flip, which is when any one of the three CTI flags is 1. Labels: the web and
        // desktop client types use strings containing the app name, fxs becomes the analog phone
        // string, sip uses the device name and any other type gets an empty label. The items are
        // then sorted with compareDeviceType.
        List<SwitchAndFlipItem> selectItemList = new ArrayList<>();
        List<CallDeviceVo> callStatusDevices = getDevices();
        if (CollectionUtils.isNotEmpty(callStatusDevices)) {
            for (CallDeviceVo deviceVo : callStatusDevices) {
                String type = deviceVo.getDevice_type();
                String ip = deviceVo.getDevice_ip();
                Context context = App.getInstance().getAppContext();
                String appName = context.getString(com.tencent.bugly.R.string.app_name);
                boolean isFlipSupported = deviceVo.getLinkus_cti() == 1 || deviceVo.getWeb_cti() == 1 || deviceVo.getTeams_cti() == 1;
                String typeName = deviceVo.getDevice_type();
                switch (typeName) {
                    case "linkusweb":
                        typeName = context.getString(R.string.presence_web_client, appName);
                        break;
                    case "linkusdesktop":
                        typeName = context.getString(R.string.presence_pc_client, appName);
                        break;
                    case "fxs":
                        typeName = context.getString(R.string.cti_analogphone);
                        break;
                    case "sip":
                        typeName = deviceVo.getDevice_name();
                        break;
                    default:
                        typeName = "";
                }
                selectItemList.add(new SwitchAndFlipItem(type, typeName, ip, true, isFlipSupported, deviceVo));
            }
            if (CollectionUtils.isNotEmpty(selectItemList)) {
                selectItemList.sort(CallManager::compareDeviceType);
            }
        }
        return selectItemList;
    }

    public int[] getHoldStates() {
        return getCallStatusArrays()[1];
    }

    public long getConferenceHoldTime() {
        return conferenceHoldTime;
    }

    /**
     * 呼叫号码
     *
     * @param number    号码
     * @param trunkName 线路名称
     * @param route     呼叫路由
     * @param isVideo   是否是视频通话
     */
    public int makeCall(Context context, String number, String trunkName, String route, int isVideo, String specialCall) {
        // Prepares audio and starts the microphone service once, only while its intent is null.
        // The SDK call is then placed with an empty unique id, and the SDK's call id is returned
        // to the caller.
        Logger.info("makeCall   number==" + number
                + "  trunkName==" + trunkName
                + "  route==" + route
                + "  isVideo==" + isVideo);
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);
        CallToneManager.getInstance().prepareAudio();
        if (getInstance().getMicroPhoneIntent() == null) {
            getInstance().startMicroPhoneService(context);
        }
        return AppSdk3.makeNewCall(number, route, isNetworkConnected ? 1 : 0, "", isVideo, specialCall);
    }

    public int makeCallSwitch(Context context, String number, String uniqueId, int isVideo, String specialCall) {
        // Takeover variant: the unique id identifies the call being taken, the route is empty, and
        // the microphone service is not started here.
        Logger.info("makeCallSwitch  number==" + number + "  uniqueid==" + uniqueId + "  specialCall==" + specialCall);

        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);

        CallToneManager.getInstance().prepareAudio();
        return AppSdk3.makeNewCall(number, "", isNetworkConnected ? 1 : 0, uniqueId, isVideo, specialCall);
    }

    public Intent getMicroPhoneIntent() {

        return microPhoneIntent;
    }

    public void startMicroPhoneService(Context context) {
        //挂载microPhoneServiceIntent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Nothing is started below Android 10 or while the crash guard is on. Request code 7
            // keeps this pending intent apart from the call notification's code 3.
            if (App.getInstance().isCrashGuardEnabled()) {
                return;
            }
            Logger.info("makeMicroPhoneNotification");
            Intent calling = new Intent(context, CallContainerActivity.class);
            calling.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntentTwo = PendingIntent.getActivity(context,
                    7, calling, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            Logger.info("start microPhoneServiceIntent");

            String contentText = context.getString(R.string.call_call);
            // The intent is assigned before the start attempt, so it stays set even if
            // startForegroundService throws. The notification travels to the service as the data
            // extra.
            microPhoneIntent = new Intent(context, MicroPhoneService.class);
            Notification notificationTwo = NotificationUtils.buildCallNotification(context,
                    pendingIntentTwo, contentText);
            microPhoneIntent.putExtra("data", notificationTwo);
            try {
                ContextCompat.startForegroundService(context, microPhoneIntent);
            } catch (Exception e) {
                Logger.error(e, "startForegroundService");
            }
        }

    }

    public long getMultiPartyTime() {
        return multiPartyTime;
    }

    public void makeMultipartyCall(String number, String trunkName, String route, Activity context) {
        // Convenience overload with no special call data.
        makeMultiPartyCall(number, trunkName, route, context, "");
    }

    public int[] getMuteStates() {
        return getCallStatusArrays()[2];
    }

    public void makeMultiPartyCall(String number, String trunkName, String route, Activity context, String specialCall) {
        // The current head is marked multiparty before the new leg is put in front of it, so both
        // ends of the join carry the flag. The SDK call id is stored on the leg, and the
        // placeholder is replaced with the contact lookup result. With no calls, everything is
        // torn down and the fragment is not popped.
        Logger.info("makeMultipartyCall  number==%s,  trunkName==%s,  route==%s", number, trunkName, route);

        InCallModel inCallModel = new InCallModel(number, number, trunkName);
        inCallModel.setObject(new ExternalModel(number));
        inCallModel.setCallOut(true);
        inCallModel.setMultiparty(true);
        if (CollectionUtils.isNotEmpty(calls)) {

            calls.getFirst().setMultiparty(true);
            calls.addFirst(inCallModel);

            boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);
            inCallModel.setCallId(AppSdk3.makeNewCall(number, route, isNetworkConnected ? 1 : 0, "", 0, specialCall));
            Object entry = CallNumberHelper.getInstance().getContactInfo(number, true);
            inCallModel.setCallName(CallNumberHelper.getInstance().getNameOf(entry));
            inCallModel.setObject(entry);
            popCallFragment(context);
        } else {
            finishAllCall(context);
        }
    }

    public void showCallNotification(Context context, boolean showNotification) {
        // Skipped while the microphone service intent exists.
        if (microPhoneIntent != null) {
            return;
        }
        Logger.info("makeNewCallNotification");
        //挂载pendingIntent
        Intent caller = new Intent(context, CallContainerActivity.class);
        caller.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // When SIP is not ready, getActivities places MainActivity under the call screen, so
        // leaving the call lands in the main screen. Both branches use request code 3 with
        // FLAG_UPDATE_CURRENT, so each new notification replaces the older pending intent.
        if (!App.getInstance().isSipReady()) {
            Intent linkIntent = new Intent(context, MainActivity.class);
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            pendingIntent = PendingIntent.getActivities(context, 3,
                    new Intent[]{linkIntent, caller}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 3, caller,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        String title = "";
        String message = "";
        // With no calls the notification keeps id 3 and an empty title and message.
        int notificationId = 3;

        if (CollectionUtils.isNotEmpty(calls)) {

            InCallModel callModel = calls.getFirst();
            title = callModel.getCallName();
            //每通电话区分 通知id
            notificationId = (int) callModel.getStartTimestamp();
            // The call's start timestamp, cast to int, gives each call its own notification id. It
            // is stored so finishCallActivity can cancel it later.
            this.notificationId = notificationId;
            VideoCallManager.getInstance().getVideoUiType(callModel);
            // Without a conference id: an outgoing or accepted call shows the in-call text,
            // otherwise the incoming text, each in its video version when the video status is
            // above Voice. A conference shows the conference title and in-conference text once
            // accepted, otherwise the invite text under the call name.
            if (TextUtils.isEmpty(callModel.getConfId())) {
                if (callModel.isCallOut() || callModel.isAccept()) {
                    message = callModel.getVideoStatus() > CallMode.Voice.ordinal() ? context.getString(R.string.call_video_notification_inacall)
                            : context.getString(R.string.call_notification_inacall);
                } else {
                    message = callModel.getVideoStatus() > CallMode.Voice.ordinal() ? context.getString(R.string.call_video_notification)
                            : context.getString(R.string.call_notification);
                }
            } else {
                if (callModel.isAccept()) {
                    title = context.getString(R.string.conference_conference);
                    message = context.getString(R.string.call_notification_conference_inacall);
                } else {
                    message = context.getString(R.string.call_notification_conference);
                }
            }
        }
        NotificationUtils.showIncomingCallNotification(context, pendingIntent, title, message, showNotification, notificationId);

    }

    public String buildCallName(String callName, String
            callNumber, boolean remoteServer) {
        // Supported servers show only the number. Otherwise: an equal name and number give the
        // number; a name that starts or ends with the number is kept; any other name gives
        // number:name, or just the number when the name is empty. For example, Sales with 1001
        // gives 1001:Sales, while 1001 Sales stays as it is.
        if (remoteServer) {
            return callNumber;
        }
        return Objects.equals(callName, callNumber) ? callNumber :
                (callName.startsWith(callNumber) || callName.endsWith(callNumber)) ? callName :
                        (callNumber + (TextUtils.isEmpty(callName) ? "" :
                                ":" + callName));
    }

    public void muteAll() {
        // Sets only the SDK mute and the global flag. Per-call mute flags are not changed, and
        // syncCallIds counts a call as muted through the global flag.
        if (CollectionUtils.isNotEmpty(calls)) {
            for (InCallModel c : calls) {
                AppSdk3.mute(c.getCallId());
            }
            setMuted(true);
        }
    }

    public void putDisplayName(int callId, String name) {
        displayNames.put(callId, name);
    }

    public int getCallTimeout(int timeout) {
        // A timeout of 0 or more is returned unchanged. On other servers the ring timeout setting
        // is used, and -1 there means the 30 default.
        if (timeout > -1) {
            return timeout;
        }
        if (LoginManager.getInstance().isSupportedServer()) {
            return PresenceManager.getInstance().getPresenceState();
        }
        int ringTimeout = SettingConfManager.getInstance().getRingTimeout();
        return ringTimeout == -1 ? 30 : ringTimeout;
    }

    public void muteMember(InCallModel inCallModel) {
        int[] callIds = getCallIds();
        int[] holdStatuses = getHoldStates();
        int[] muteStatuses = getMuteStates();
        // Mirror of unMuteMember. The member's flag is set only when the SDK returns 0.
        int conferenceMute = AppSdk3.conferenceMute(inCallModel.getCallId(), callIds, holdStatuses, muteStatuses, callIds.length);
        if (conferenceMute == 0) {
            inCallModel.setMute(true);
        }
    }

    public void answerCall(InCallModel inCallModel, int isVideo, int callId) {
        // A null model still gets the SDK answer; only the status marking is skipped.
        if (inCallModel != null) {
            inCallModel.setCallStatus(answerStatus);//用户操作接听
            inCallModel.setAnswer(true);
        }

        if (isVideo == 1) {
            VideoCallManager.getInstance().showWwanTip();
        }
        AppSdk3.answerCall(callId, isVideo);
        CallToneManager.getInstance().stopRingtone();
    }

    public InCallModel getPendingCall() {

        return pendingCall;
    }

    public void answerBusyCall(int callId, Context context) {
        Logger.info("newAnswerBusy  callId==" + callId);

        // Updates the linked-id record of the list head, then removes the rejected call locally,
        // tearing down when nothing is left, before the SDK sends busy.
        if (CollectionUtils.isNotEmpty(calls)) {
            InCallModel callById = calls.get(0);
            String linkedId = callById.getLinkedId();
            if (!TextUtils.isEmpty(linkedId)) {
                LinkedIdManager.getInstance().updateState(linkedId, callById.getStartTimestamp(), 2);
            }
        }
        removeCall(callId, getCalls());
        if (!hasCalls()) {
            CallToneManager.getInstance().stopRingtone();
            finishAllCall(context);
        }
        AppSdk3.answerBusy(callId);
    }

    public void answerFirstCall() {
        // Used for a head call with no SDK id yet. It is marked answered as voice with state 0,
        // and its status event is posted before and after the linked-id record is updated to 1 and
        // the ringtone stops.
        if (CollectionUtils.isNotEmpty(calls)) {
            InCallModel findInCallModel = calls.get(0);
            String linkedId = findInCallModel.getLinkedId();
            findInCallModel.setCallState(0);
            findInCallModel.setCallStatus(answerStatus);
            findInCallModel.setAnswer(true);
            findInCallModel.setVideoStatus(CallMode.Voice.ordinal());
            EventBus.getDefault().post(new CallStatusEvent(200,
                    findInCallModel.getCallState(),
                    findInCallModel.getCallId(), findInCallModel.isCallOut(),
                    findInCallModel.getCallNumber()));
            if (!TextUtils.isEmpty(linkedId)) {
                LinkedIdManager.getInstance().updateState(linkedId, findInCallModel.getStartTimestamp(), 1);
            }
            CallToneManager.getInstance().stopRingtone();
            EventBus.getDefault().post(new CallStatusEvent(200,
                    findInCallModel.getCallState(),
                    findInCallModel.getCallId(), findInCallModel.isCallOut(),
                    findInCallModel.getCallNumber()));
        }
    }

    public List<SwitchAndFlipItem> getTransferTargets() {
        // Each switchable device becomes an item labelled with the calling name, or the calling
        // number when the name is empty. The type label follows the same rules as
        // getSwitchFlipDevices, and the items are sorted earliest bridged first.
        List<SwitchAndFlipItem> list = new ArrayList<>();
        List<CallDeviceVo> callStatusDevices = getTransferDevices();
        if (CollectionUtils.isNotEmpty(callStatusDevices)) {
            for (CallDeviceVo deviceVo : callStatusDevices) {
                if (deviceVo.getCallVo() == null) {
                    continue;
                }
                String deviceType = deviceVo.getDevice_type();
                CallVo callVo = deviceVo.getCallVo();
                String calleeName = TextUtils.isEmpty(callVo.getCalling_name()) ? callVo.getCalling_number() : callVo.getCalling_name();
                Context context = App.getInstance().getAppContext();
                String appName = context.getString(com.tencent.bugly.R.string.app_name);
                boolean isFlipSupported = deviceVo.getLinkus_cti() == 1 || deviceVo.getWeb_cti() == 1 || deviceVo.getTeams_cti() == 1;
                String typeName = deviceVo.getDevice_type();
                switch (typeName) {
                    case "linkusweb":
                        typeName = context.getString(R.string.presence_web_client, appName);
                        break;
                    case "linkusdesktop":
                        typeName = context.getString(R.string.presence_pc_client, appName);
                        break;
                    case "fxs":
                        typeName = context.getString(R.string.cti_analogphone);
                        break;
                    case "sip":
                        typeName = deviceVo.getDevice_name();
                        break;
                    default:
                        typeName = "";
                }
                list.add(new SwitchAndFlipItem(deviceType, calleeName, typeName, false, isFlipSupported, deviceVo));
            }
            if (CollectionUtils.isNotEmpty(list)) {
                list.sort(CallManager::compareBridgeTime);
            }
        }

        return list;
    }

    public void answerBusyForException(int callId, Context context) {
        Logger.info("newAnswerBusyForException  callId==" + callId);
        // Same as answerBusyCall, but no linked-id record is updated.
        removeCall(callId, getCalls());
        if (!hasCalls()) {
            CallToneManager.getInstance().stopRingtone();
            finishAllCall(context);
        }
        AppSdk3.answerBusy(callId);
    }

    public void hangUpConference(Context context) {
        Logger.info("结束三方通话 hangupAllCall");
        // Loops over an id snapshot, so the removals made by hangUpCall do not upset the loop.
        int[][] callStatusStrings = getCallStatusArrays();
        int[] callIds = callStatusStrings[0];
        for (int callId : callIds) {
            getInstance().hangUpCall(callId, context);
        }
    }

    public void answerCallWithPermission(int callId, int videoStatus) {
        // The answer is video when the status is above CallMode.Voice's ordinal. The camera is
        // requested only when the call has no preview status yet. An unknown call id leads to no
        // request and no answer.
        int isVideo = videoStatus > CallMode.Voice.ordinal() ? 1 : 0;
        Logger.info("newAnswerCall  callId=%d, video=%d", callId, isVideo);

        InCallModel call = getCallById(callId);
        List<String> permissions = new ArrayList<>();
        if (null != call) {
            if (isVideo == 1) {
                if (TextUtils.isEmpty(call.getPreviewStatus())) {
                    permissions.add("android.permission.CAMERA");
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions.addAll(Arrays.asList("android.permission.READ_PHONE_STATE",
                        "android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH_CONNECT"));
            } else {
                permissions.addAll(Arrays.asList("android.permission.READ_PHONE_STATE",
                        "android.permission.RECORD_AUDIO"));
            }
            PermissionManager.getInstance().requestPermissions(App.getInstance().getActivity(), new PermissionHelper.PermissionCallback() {
                @Override
                public void onSuccessful(List<String> successfulPermissions) {
                    answerCall(call, isVideo, callId);
                }

                @Override
                public void onFailure(List<String> notGrantedPermissions) {
                    // On denial the call is not answered here. A denied camera only switches the
                    // call's video off in the SDK.
                    for (String permission : notGrantedPermissions) {
                        if (Objects.equals(permission, "android.permission.CAMERA")) {
                            AppSdk3.switchVideo(callId, 0);
                        }
                    }
                }
            }, permissions);
        }
    }

    public void autoAnswerCall(InCallModel inCallModel, int callId) {
        // Sets the auto-answer flag, then answers with CallMode.Voice's ordinal as the video flag.
        inCallModel.setAutoAnswer(true);
        answerCall(inCallModel, CallMode.Voice.ordinal(), callId);
    }

    public void holdAllMembers() {
        // Sends the ids not yet held. The head's hold status is derived only while it is 0: 1 when
        // its video status is beyond CallMode.VideoRing's ordinal, else 0. Afterwards the
        // conference hold flag and its start time are set.
        int[] callIds = getUnHeldCallIds();
        int holdCount = callIds.length;
        Logger.info("holdAllMember callIds:%s", Arrays.toString(callIds));
        if (hasCalls()) {
            InCallModel conferenceCallModel = calls.getFirst();
            if (conferenceCallModel.getHoldStatus() == 0) {
                conferenceCallModel.setHoldStatus(conferenceCallModel.getVideoStatus() > CallMode.VideoRing.ordinal() ? 1 : 0);
            }
        }

        AppSdk3.conferenceHoldAll(callIds, holdCount);
        setConferenceHold(true);
        setConferenceHoldTime(System.currentTimeMillis());
    }

    public void hangUpAllCalls(Context context) {
        // The list is emptied before finishAllCall and the SDK hang-up, so no per-call CDR, unhold
        // or transfer handling from removeCall runs.
        getCalls().clear();
        finishAllCall(context);
        AppSdk3.hangUpAll();
    }

    public void autoAnswerIncoming() {
        // Only an unanswered head call is auto-answered. A head with an SDK id goes through
        // autoAnswerCall, and one still at -1 is flagged and handled by answerFirstCall.
        if (CollectionUtils.isNotEmpty(calls)) {
            InCallModel find = calls.get(0);
            if (find != null && !find.isAccept()) {
                int call_id = find.getCallId();
                if (call_id > -1) {
                    autoAnswerCall(find, call_id);
                } else {
                    find.setAutoAnswer(true);
                    answerFirstCall();
                }
            }
        }
    }

    public void initCallFlipDevices() {
        // Runs only when flip and switch are supported. The SDK returns JSON, and only a result
        // with errcode 0 replaces the device list. The raw result is logged in every case that
        // gets this far.
        if (!LoginManager.getInstance().isFlipSwitchSupported()) {
            return;
        }
        ResultModel model = SdkHolder.getInstance().getApi().commonJniOperateBlock(19, "");
        if (model.getCode() == 0) {
            String result = model.getObject().toString();
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = JSON.parseObject(result);
                Integer errorCode = object.getInteger("errcode");
                if (errorCode != null && errorCode == 0) {
                    updateCallDevices(object);
                }
            }
        }
        Logger.info("initCallFlipDevices:" + model.getObject());
    }

    public void hangUpCall(int callId, Context context) {

        Logger.info("newHangUpCall  callId==" + callId);

        // Removes the call locally first and tears down when it was the last one. The SDK hang-up
        // is skipped for id -1, a call the SDK never placed.
        removeCall(callId, getCalls());
        if (!hasCalls()) {
            finishAllCall(context);
        }

        if (callId != -1) {
            AppSdk3.hangUpCall(callId);
        }
    }

    public void onCallEnded() {
        dismissPopup();
        // The speaker choice is kept after a call ends. Otherwise the route is reset and detected
        // again, and when it now resolves to a wired headset the tone manager refreshes its
        // routing. AudioRouteEvent is posted either way.
        if (!isSpeakerRoute()) {
            setAudioRoute(-1);
            if (isWiredHeadsetRoute()) {
                CallToneManager.getInstance().refreshRoute();
            }
        }
        postCallEvent();

    }

    public void holdCall(InCallModel c) {

        Logger.info("newHoldCall  callId==" + c.getCallId());
        // Hold fields and the mute reset apply only on the first hold, so holding again keeps the
        // original hold start time.
        boolean isMultiparty = c.isMultiparty();
        if (!c.isHold()) {
            c.setHold(true);
            c.setHoldStartTime(System.currentTimeMillis());
            c.setMute(false);
        }

        if (getInstance().isCallKitBound()) {
            CallKitHelper.instance.reportHold(c.getCallNumber());
        }

        // A multiparty call is held through the conference API. A plain call first derives its
        // hold status, 1 when its video status is beyond VideoRing and only while still 0, then is
        // held directly.
        if (isMultiparty) {
            AppSdk3.conferenceHold(c.getCallId());
        } else {
            if (c.getHoldStatus() == 0) {
                c.setHoldStatus(c.getVideoStatus() > CallMode.VideoRing.ordinal() ? 1 : 0);
            }
            AppSdk3.holdCall(c.getCallId());
        }
    }

    public void callNumber(Activity activity, String number, String route) {

        // Numbers listed in the synced config are handed to the system dialer. Any other number
        // becomes a voice call through callWithRoute.
        if (ConfigSyncManager.getInstance().containsNumber(number)) {
            ScreenUtils.dial(activity, number);
        } else {
            callWithRoute(activity, number, "", route, 0, "");
        }
    }

    public boolean isWiredHeadsetRoute() {

        return getAudioRoute() == 3;
    }

    public void muteCall(InCallModel c) {
        // A call with both a web conference id and a channel id is muted through an SDK JSON
        // request with MuteOn, and its own mute flag is not changed here. Any other call is muted
        // in the SDK and flagged only when the SDK returns 0.
        if (!TextUtils.isEmpty(c.getWebConferenceId()) && !TextUtils.isEmpty(c.getWebChannelId())) {
            JSONObject data = new JSONObject();
            data.put("ext_num", ExtensionManager.getInstance().getCurrentExtension().getExtension());
            data.put("mute_status", "MuteOn");
            data.put("conference_id", c.getWebConferenceId());
            data.put("channel_id", c.getWebChannelId());
            data.put("target_channel_id", c.getWebChannelId());
            SdkHolder.getInstance().getApi().commonJniOperateBlock(21, JSON.toJSONString(data));
        } else {
            int mute = AppSdk3.mute(c.getCallId());
            if (mute == 0) {
                c.setMute(true);
            }
        }
    }

    public int sendCallFlip(InCallModel callModel, boolean shouldFlip) {
        // Cancelling clears the flip status before the request is sent. The request carries the
        // extension, the device URI, the SIP call id and flip or cancel. The result is 0 when the
        // SDK call and the reply's errcode are both 0.
        if (!shouldFlip) setSwitchFlipStatus(null);
        JSONObject data = new JSONObject();
        data.put("ext_num", ExtensionManager.getInstance().getCurrentExtension().getExtension());
        data.put("device_uri", callModel.getDeviceUri());
        data.put("call_id", callModel.getSipCallId());
        data.put("type", shouldFlip ? "flip" : "cancel");
        ResultModel result = SdkHolder.getInstance().getApi().commonJniOperateBlock(20, JSON.toJSONString(data));
        if (result.getCode() == 0) {
            JSONObject object = JSON.parseObject(result.getObject().toString());
            Integer errorCode = object.getInteger("errcode");
            if (errorCode != null && errorCode == 0) return 0;
        }
        return result.getCode();
    }

    public boolean isSwitchPending() {

        return switchPending;
    }

    public void unHoldCall(InCallModel inCall) {
        Logger.info("newUnHoldCall  inCallModel:%s", inCall.toString());
        // Nothing happens when a system phone call is off-hook and CallKitHelper is not bound.
        if (!isCallKitBound() && isInCall2()) {
            return;
        }
        // Hold fields are cleared. Mute is reset only for calls that are not web conference
        // channels.
        if (inCall.isHold()) {
            inCall.setHold(false);
            inCall.setHoldStartTime(0);
            if (TextUtils.isEmpty(inCall.getWebConferenceId())) {
                inCall.setMute(false);
            }
        }
        if (getInstance().isCallKitBound()) {
            CallKitHelper.instance.reportUnhold(inCall.getCallNumber());
        }
        int[] callIds = getCallIds();
        boolean isMultiparty = inCall.isMultiparty();//多方通话
        boolean isHasGroupCall = callIds != null;
        // callIds is non-null only when the list is non-empty. A multiparty call is then unheld
        // through the conference API with its hold status; any other call uses the plain unhold,
        // and its hold status goes back to 0.
        if (isMultiparty && isHasGroupCall) {
            AppSdk3.conferenceUnHold(inCall.getCallId(), inCall.getHoldStatus());
        } else {
            AppSdk3.unHoldCall(inCall.getCallId(), inCall.getHoldStatus());
            inCall.setHoldStatus(0);
        }
    }

    public void callLiveChat(Activity activity, String number, String route, String uniqueId, String livechatNumber,
                             String trunkName, String livechatPeerName) {
        // The live chat data travels as special-call JSON, and the trunkName argument is sent as
        // the live chat name rather than as a trunk.
        JSONObject object = new JSONObject();
        object.put("livechat", 1);
        object.put("livechat_id", uniqueId);
        object.put("livechat_number", livechatNumber);
        object.put("livechat_name", trunkName);
        object.put("livechat_peer_name", livechatPeerName);
        callWithRoute(activity, number, "", route, 0, object.toJSONString());
    }

    public boolean isDisableRecord() {
        // True only on a supported server whose login result has ctl record set to no.
        boolean disableRecord = false;
        if (LoginManager.getInstance().isSupportedServer()) {
            String ctlRecord = LoginManager.getInstance().getLoginResultModel().getCtlRecord();
            disableRecord = Objects.equals(ctlRecord, "no");
        }
        Logger.info("isDisableRecord:%b", disableRecord);
        return disableRecord;
    }

    public void unMuteCall(InCallModel c) {
        // Mirror of muteCall using MuteOff. On the SDK path the flag is cleared only when the SDK
        // returns 0.
        if (!TextUtils.isEmpty(c.getWebConferenceId()) && !TextUtils.isEmpty(c.getWebChannelId())) {
            JSONObject data = new JSONObject();
            data.put("ext_num", ExtensionManager.getInstance().getCurrentExtension().getExtension());
            data.put("mute_status", "MuteOff");
            data.put("conference_id", c.getWebConferenceId());
            data.put("channel_id", c.getWebChannelId());
            data.put("target_channel_id", c.getWebChannelId());
            SdkHolder.getInstance().getApi().commonJniOperateBlock(21, JSON.toJSONString(data));
        } else {
            int unMute = AppSdk3.unMute(c.getCallId());
            if (unMute == 0) {
                c.setMute(false);
            }
        }
    }

    public void callDevice(Activity activity, CallDeviceVo deviceVo) {

        // Takes over the device's current call through its unique id, so startOutgoingCall stores
        // it as pendingCall. Encryption goes into the special-call JSON only when it is positive.
        // Nothing happens when the device has no call.
        CallVo callVo = deviceVo.getCallVo();
        if (callVo != null) {
            String uniqueId = callVo.getUnique_id();
            String number = callVo.getCalling_number();
            String trunkName = TextUtils.isEmpty(callVo.getCalling_name()) ? callVo.getCalling_number() : callVo.getCalling_name();
            String specialCall = "";
            if (callVo.getIs_need_encryption() > 0) {
                JSONObject object = new JSONObject();
                object.put("encryption", callVo.getIs_need_encryption());
                specialCall = object.toJSONString();
            }

            requestPermissionsAndCall(activity, number, "", trunkName, uniqueId, callVo.getIs_video_call(), specialCall);
        }
    }

    public boolean hasCallPermissions(int isVideo) {
        // Builds the same list as answerCallWithPermission, but always asks for the camera when
        // isVideo is 1.
        List<String> permissions = new ArrayList<>();
        if (isVideo == 1) {
            permissions.add("android.permission.CAMERA");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.addAll(Arrays.asList("android.permission.READ_PHONE_STATE",
                    "android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH_CONNECT"));
        } else {
            permissions.addAll(Arrays.asList("android.permission.READ_PHONE_STATE",
                    "android.permission.RECORD_AUDIO"));
        }
        return PermissionManager.getInstance().hasPermissions(permissions);
    }

    public void callVideo(Activity activity, String number, String route) {
        callWithRoute(activity, number, "", route, 1, "");
    }

    public boolean isConferenceHold() {

        return conferenceHold;
    }

    public boolean isCallCountFull() {

        // Compares by equality with maxCallCount, which is 4.
        return getCallCount() == maxCallCount;
    }

    public void callVideoWithRoute(Activity activity, String number, String trunkName, String route) {
        callWithRoute(activity, number, trunkName, route, 1, "");
    }

    public boolean hasCalls() {

        return CollectionUtils.isNotEmpty(getCalls());
    }

    public void startCallActivity(Context context, InCallModel inCallModel) {
        Logger.info("realJump2CallActivity");
        // The call model, when given, rides in the data extra. If SIP is not ready, MainActivity
        // is started beneath the call screen.
        Intent intent = new Intent(context, CallContainerActivity.class);
        if (inCallModel != null) {
            intent.putExtra("data", inCallModel);//需要插入的数据
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!App.getInstance().isSipReady()) {
            Intent linkIntent = new Intent(context, MainActivity.class);
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivities(new Intent[]{linkIntent, intent});
        } else {
            context.startActivity(intent);
        }
    }

    public void callAudio(Activity activity, String number, String trunkName, String route) {
        callWithRoute(activity, number, trunkName, route, 0, "");
    }

    public boolean isMultiParty() {
        return multiParty;
    }

    public void endCall(Context context, boolean isHangUp) {
        // Removes the head directly rather than through removeCall, so no CDR or unhold handling
        // runs. The call is given state 6 (hang up in getCurrentCallType's legend) and everything
        // is torn down. Its linked-id record is then updated according to isHangUp, and a status
        // event is posted with the ended call's details.
        if (CollectionUtils.isNotEmpty(calls)) {

            InCallModel callById = calls.remove(0);
            String linkedId = callById.getLinkedId();

            callById.setCallState(6);
            finishAllCall(context);
            if (!TextUtils.isEmpty(linkedId)) {
                if (isHangUp) {
                    LinkedIdManager.getInstance().updateState(linkedId, callById.getStartTimestamp(), 2);
                } else {
                    LinkedIdManager.getInstance().updateState(linkedId, callById.getStartTimestamp(), 3);
                }
            }

            CallToneManager.getInstance().stopRingtone();
            EventBus.getDefault().post(new CallStatusEvent(200,
                    callById.getCallState(),
                    callById.getCallId(), callById.isCallOut(),
                    callById.getCallNumber()));
        }
    }

    public boolean isMultiCallingBlocked() {
        // Blocked when a system phone call is off-hook and CallKitHelper is not bound. It is also
        // blocked when one is off-hook, CallKitHelper is bound and this app has no calls of its
        // own.
        boolean kitBound = isCallKitBound();
        boolean isMultiCalling = true;
        if (!kitBound && isInCall2()) {
            return true;
        }

        if (isCallKitBound() && isInCall2() && !hasCalls()) {
            return isMultiCalling;
        }
        return false;
    }

    public InCallModel removeCall(int callId, LinkedList<InCallModel> calls) {
        //恢复单通通话 mute状态
        InCallModel removed = null;
        if (CollectionUtils.isNotEmpty(calls)) {
            // The loop does not stop at the first match, so with duplicate ids the last one is
            // removed. Nothing changes when the id is missing.
            int index = -1;
            for (int i = 0; i < calls.size(); i++) {
                if (calls.get(i).getCallId() == callId) {
                    index = i;
                }
            }
            if (index > -1) {

                // The conference breaks up when two or fewer calls remain before the removal. The
                // survivor's mute is then restored: a per-call mute goes through the conference
                // unmute, otherwise a global mute goes through unMuteCall.
                if (isMultiParty() && calls.size() <= 2) {

                    setMultiParty(false);
                    setMultiPartyTime(0L);
                    for (InCallModel call : calls) {
                        call.setMultiparty(false);
                    }
                    // Only meaningful with two calls: the survivor is at 0 when the removed call
                    // is later in the list, else at 1.
                    int otherIndex = index > 0 ? 0 : 1;
                    if (calls.size() > 1) {
                        InCallModel otherCall = calls.get(otherIndex);
                        boolean mute = otherCall.isMute();
                        Logger.info("恢复单通通话 解除最后一个成员的静音状态 mute:%b isMute():%b", mute, isMuted());
                        if (mute) {
                            getInstance().unMuteMember(otherCall);
                            setMuted(false);
                        } else if (isMuted()) {
                            getInstance().unMuteCall(otherCall);
                            setMuted(false);
                        }
                    }
                }

                // With a transfer head and three calls, removing index 1 clears the head's
                // transfer flag, removing index 0 only clears transferring, and removing index 2
                // changes neither. With two calls, 1 - index picks the other entry, which is
                // unheld if needed and cleared of transfer and switch state.
                if (calls.getFirst().isTransfer()) {
                    if (calls.size() == 3) {
                        if (index == 1) {
                            calls.getFirst().setTransfer(false);
                            setTransferring(false);
                        } else if (index == 0) {
                            setTransferring(false);
                        }
                    } else {
                        InCallModel holdCallModel = calls.get(1 - index);
                        if (holdCallModel.isHold()) {
                            unHoldCall(holdCallModel);
                        }
                        holdCallModel.setTransfer(false);
                        setTransferring(false);
                        setSwitchPending(false);
                    }
                } else if (calls.size() == 2) {
                    unHoldCall(calls.get(1 - index));
                    setSwitchPending(false);
                }
                Logger.info("remove callId==" + calls.get(index).getCallId());
                removed = calls.remove(index);
                CallLogManager.getInstance().updateCdr(removed, "", "");
                // After the last call goes, the microphone service is stopped and the SDK handler
                // is messaged. Video state is reset on every removal.
                if (!CollectionUtils.isNotEmpty(calls)) {
                    if (getInstance().getMicroPhoneIntent() != null) {
                        Logger.info("stopService MicroPhoneService");
                        App.getInstance().getAppContext().stopService(getInstance().getMicroPhoneIntent());
                    }
                    AppSdk.handler.sendEmptyMessage(1009);
                }
                VideoCallManager.getInstance().resetVideoCall(removed, calls);
            }
        }
        return removed;
    }

    public void callWithSpecialCall(Activity activity, String number, String route, String specialCall, int isVideo) {
        Logger.debug("callWithSpecialCall specialCall:" + specialCall);
        callWithRoute(activity, number, "", route, isVideo, specialCall);
    }

    public boolean isTransferring() {
        return transferring;
    }

    public void removeDisplayName(int callId) {
        displayNames.remove(callId);
    }

    public void cancelCallNotification(int notificationId) {
        Logger.debug("cancelCallNotification:" + notificationId);
        NotificationUtils.cancelNotification(App.getInstance().getAppContext(), notificationId);
        CallToneManager.getInstance().stopRingtone();
    }

    public boolean isUnmatchedFlip(int action, String linkedId) {
        // True only when the app is not in the foreground, a call with the linked id exists and
        // the action is 2.
        return !ScreenUtils.isAppForeground(App.getInstance().getAppContext(), App.getInstance().isNetworkReady())
                && hasCallWithLinkedId(linkedId)
                && 2 == action;
    }

    public <T> void consume(T data, CallStateHandler<T> handler) {
        // Hands the data straight to the handler on the caller's thread.
        handler.handle(data);
    }

    public void changeAudioRoute(int route, Context context, boolean initialized) {
        // getAudioRoute may first resolve a -1 route, and an equal route ends here without
        // switching.
        if (getAudioRoute() == route) {
            Logger.info("changeAudioRoute not modify");
            return;
        }
        // initialized false marks a user choice and blocks refreshAudioRoute. Routes 0 and 3 both
        // go through the earpiece switch, 1 goes to the speaker, and any other value to Bluetooth.
        if (!initialized) {
            setRouteChanging(true);
        }
        setAudioRoute(route);
        if (route == 0 || route == 3) { //听筒
            CallToneManager.getInstance().switchToEarpiece(context);
        } else if (route == 1) { //扬声器
            CallToneManager.getInstance().switchToSpeaker(context);
        } else {
            //蓝牙
            CallToneManager.getInstance().switchToBluetooth(context);
        }
        // The route is reported only when a first call number exists. AudioRouteEvent is posted in
        // either case.
        String firstCallerNumber = getFirstCallNumber();
        if (!TextUtils.isEmpty(firstCallerNumber)) {
            CallToneManager.getInstance().notifyAudioRoute(getAudioRoute(), firstCallerNumber);
        }
        postCallEvent();
    }

    public void refreshAudioRoute(boolean isSpeakerPending) {
        // Skipped while a user-chosen route is being applied.
        if (routeChanging) {
            return;
        }
        // Works out the route the attached devices imply. Only when the cached route already
        // equals it is the cache cleared, the route resolved again through getAudioRoute and
        // passed to changeAudioRoute with initialized true.
        int routeType = CallToneManager.getInstance().isBluetoothConnected() ? 2 :
                CallToneManager.getInstance().isHeadsetConnected(App.getInstance().getAppContext()) ?
                        3 : (isSpeakerPending ? 1 : 0);
        if (audioRoute == routeType) {
            setAudioRoute(-1);
            changeAudioRoute(getAudioRoute(), App.getInstance().getAppContext(), true);
        }
    }

    public void clearCallState() {
        // Drops the device list, the flip status and the pending takeover call. The calls list
        // itself is kept.
        getDevices().clear();
        setSwitchFlipStatus(null);
        setPendingCall(null);
    }

    public boolean isAnyAlwaysDisableRecord() {
        // True only on a supported server when any call has recording control turned off for good
        // by updateRecordStatus.
        LinkedList<InCallModel> calls = getCalls();
        boolean result = false;
        if (LoginManager.getInstance().isSupportedServer()) {
            if (CollectionUtils.isNotEmpty(calls)) {
                for (InCallModel call : calls) {
                    if (call.isAlwaysDisableRecord()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Passing -1 makes the next getAudioRoute detect the route from the attached devices again.
     */
    public void setAudioRoute(int audioRoute) {
        this.audioRoute = audioRoute;
    }
}
