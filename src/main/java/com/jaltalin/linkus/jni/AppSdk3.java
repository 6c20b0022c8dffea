package com.jaltalin.linkus.jni;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.view.Surface;

import org.greenrobot.eventbus.EventBus;

import app.call.CallManager;
import app.call.FloatWindowHelper;
import app.call.LinkedIdManager;
import app.call.LoginManager;
import app.call.VideoCallManager;

import app.call.event.ConferenceCallHandler;
import app.call.event.InviteHandler;
import app.call.event.SipCallStateHandler;

import app.app.conference.InviteInfo;
import app.conference.ConferenceInfoModel;
import app.conference.ContactEntry;

import app.codec.CodecManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.AppInfoUtil;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.manager.callState.model.SipStatusModel;
import com.jaltalin.linkus.model.InCallModel;

import event.CallListChangedEvent;
import event.CallStatusEvent;
import event.ConnectionChangeEvent;
import event.NetWorkLevelEvent;
import event.SwitchVideoEvent;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.FutureTask;

import log.Logger;

import app.manager.AppManager;
import app.manager.ErrorReporter;

import app.call2.CallMode;

import org.pjsip.PjCameraInfo2;

import app.task.TaskPoolManager;

import app.brand.CallToneManager;

/**
 * Every member is static and the class declares no fields, so call state lives in the CallManager,
 * VideoCallManager and LoginManager singletons and in the native library.
 */
public class AppSdk3 {

    static {
        // The libraries load in this fixed order, with appSdk last, when the class is first
        // initialized; if any load throws, class initialization fails and every later use of
        // AppSdk3 fails with it.
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("webrtc");
        System.loadLibrary("openh264");
        System.loadLibrary("appSdk");
    }

    /**
     * 来电回调
     *
     * @param context        上下文
     * @param number         来电号码
     * @param name           来电显示的名字
     * @param callId         呼叫id
     * @param confId         会议id，为空时为普通来电
     * @param confInfo       会议信息
     * @param memberStr      会议成员
     * @param trunkName      中继名称
     * @param autoAnswer     自动接听
     * @param linkedId       linkedId
     * @param startTimestamp 呼叫开始时间戳
     * @param ringTimeout    响铃超时
     * @param callType       呼叫类型
     * @param sipCallId      SIP呼叫ID
     * @param video          是否视频 1: yes
     * @param videoPreview   视频预览
     * @param company        公司
     */
    public static void doCallInComingChanged(final Object context,
                                             final String number,
                                             final String name,
                                             int callId,
                                             String confId,
                                             String confInfo,
                                             String memberStr,
                                             String trunkName,
                                             int autoAnswer,
                                             String linkedId,
                                             long startTimestamp,
                                             int ringTimeout,
                                             int callType,
                                             final String sipCallId,
                                             int video,
                                             String videoPreview,
                                             String company) {
        Logger.info("===============doCallInComingChanged=================");
        // The callback returns as soon as the task is queued, so the contact lookup and handler
        // dispatch happen later on the pool, and any error there goes to ErrorReporter rather than
        // to the caller.
        Logger.info("doCallInComingChanged  number==" + number + "   name==" + name + "  callId==" + callId + "  confid==" + confId + "  memberstr==" + memberStr + "  confinfo==" + confInfo + "  trunkName==" + trunkName + "  autoAnswer==" + autoAnswer + " linkedId=" + linkedId + " startTimestamp=" + startTimestamp + " ringTimeout=" + ringTimeout + " callType=" + callType + " sipCallId=" + sipCallId + " video=" + video + " videoPreview=" + videoPreview);
        FutureTask taskBody = new FutureTask<>(() -> handleCallInComingBody(name, number, company, context, confId, video, callId, linkedId, trunkName, autoAnswer, startTimestamp, callType, sipCallId, videoPreview, ringTimeout, confInfo, memberStr));
        // The matching removeCallTask call is in the finally block of handleCallInComingBody, so
        // it runs even when the body throws.
        TaskPoolManager.getInstance().submitCall(taskBody);
    }

    /**
     * 通话 re-INVITE 回调
     *
     * @param callId       呼叫id
     * @param accountId    新的号码
     * @param sipCallId    新的名字
     * @param enableNotify 保持状态 1: 保持
     * @param percent      是否视频 1: yes
     */
    public static void doCallReInvite(final int callId, final String accountId, final String sipCallId, final int enableNotify, final int percent) {

        Logger.info("===============doCallReInvite=================");

        FutureTask taskBody = new FutureTask<>(() -> {
            try {
                // The log labels show how the parameters are used: accountId is the new number,
                // sipCallId the new name, enableNotify the hold flag and percent the video flag.
                Logger.info("doCallReInvite callId=%d, newCallId=%s, newCallName=%s, holdStatus=%d, isVideo=%d", callId, accountId, sipCallId, enableNotify, percent);
                if (CollectionUtils.isNotEmpty(CallManager.getInstance().getCalls())) {
                    InCallModel currentCall = CallManager.getInstance().findCallById(callId, CallManager.getInstance().getCalls());
                    // Returning here still runs the finally block, so the pool's task bookkeeping
                    // is released even when no call matches callId.
                    if (currentCall == null) {
                        return null;
                    }

                    currentCall.setCallNumber(accountId);
                    // The entry is looked up from the new name and number, and the call's name is
                    // then set from the entry's getNumber(), the same field handleCallInComingBody
                    // passes as the display value.
                    ContactEntry contactEntry = CallManager.getInstance().getCallDisplayName(sipCallId, accountId, currentCall.getCompany(), false);
                    currentCall.setCallName(contactEntry.getNumber());
                    currentCall.setObject(contactEntry.getData());


                    // The pool thread sleeps half a second before holding the call, and the status
                    // event below is posted only after the hold.
                    if (enableNotify == 1) {
                        //设置callId指定的通话为保持状态
                        Thread.sleep(500);
                        CallManager.getInstance().holdCall(currentCall);
                    }

                    // This event is posted for every matched call, whether or not it was held.
                    EventBus.getDefault().post(new CallStatusEvent(currentCall));

                    if (percent == 1) {

                        // Any status other than the Voice ordinal counts as video, so the switch
                        // logic below runs only for a call that is still voice-only while the
                        // re-INVITE has percent == 1.
                        boolean currentVideoStatus = currentCall.getVideoStatus() != CallMode.Voice.ordinal();
                        if (!currentVideoStatus) {

                            // With a single call and an existing video window, the code waits one
                            // second and asks the library to switch this call with status 0.
                            boolean isNeedSwitch = (CallManager.getInstance().isSingleCall() && CallManager.getInstance().getVideoWindow() != null);
                            if (isNeedSwitch) {
                                Thread.sleep(1000);
                                switchVideo(currentCall.getCallId(), 0);
                            } else {
                                // Otherwise a switch-back is scheduled and a sticky
                                // SwitchVideoEvent with status -1 is posted. If the float window
                                // is showing, the call screen is reopened, the window flag is
                                // cleared and message 1009 is sent to AppSdk.handler.
                                VideoCallManager.getInstance().scheduleSwitchBack(currentCall.getCallId());
                                EventBus.getDefault().postSticky(new SwitchVideoEvent(callId, -1));

                                if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
                                    CallManager.getInstance().startCallActivity(App.getInstance().getAppContext(), null);
                                    FloatWindowHelper.getInstance().setFloatWindowShowing(false);
                                    AppSdk.handler.sendEmptyMessage(1009);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // This catch also covers InterruptedException from the sleeps above, so an
                // interrupted task is reported and not rethrown.
                ErrorReporter.report(e, "doCallReInvite");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(taskBody);
    }


    /**
     * SIP 呼叫状态变化回调
     *
     * @param sipStatusModel 呼叫状态
     */
    public static void doCallStateChange(final SipStatusModel sipStatusModel) {


        Logger.info("===============doCallStateChange=================");

        Logger.info("doCallStateChange %s (status:0 null,1 calling,2 incoming,3 响铃,4 连接中,5 接通,6 挂断)", sipStatusModel.toString());

        FutureTask taskBody = new FutureTask<>(() -> {
            try {

                // The lookup runs before the status branch, so both paths can see a null model
                // when the library reports a call the list no longer holds.
                InCallModel inCallModel = CallManager.getInstance().getCallById(sipStatusModel.getCallId());
                // Per the log legend, status 4 is connecting. Every other status goes through
                // SipCallStateHandler, and status 4 only copies its status text onto the model.
                if (sipStatusModel.getStatus() != 4) {

                    // A callId of 0 passes the > -1 test; the display name is cached only when the
                    // model also has a non-empty cdrId.
                    if (inCallModel != null && inCallModel.getCallId() > -1 && !TextUtils.isEmpty(inCallModel.getCdrId())) {
                        CallManager.getInstance().putDisplayName(inCallModel.getCallId(), inCallModel.getCdrId());
                    }

                    CallManager.getInstance().consume(sipStatusModel, new SipCallStateHandler());
                } else {
                    Logger.info("不再处理SIP_CONNECTING通知");

                    // Nothing is dispatched for status 4, so listeners see no event; only a
                    // non-empty status string on a known call is stored.
                    if (inCallModel != null && !TextUtils.isEmpty(sipStatusModel.getCallStatus())) {
                        inCallModel.setCallStatus(sipStatusModel.getCallStatus());
                    }

                }
            } catch (Exception e) {
                ErrorReporter.report(e, "doCallStateChange");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(taskBody);


    }

    /**
     * Runs on the caller's thread and does nothing unless CallManager reports a multi-party call.
     */
    public static void doMultiPartyCallState(int callId) {
        Logger.info("===============doMultiPartyCallState=================");
        Logger.info("doMultiPartyCallState callId=%d", callId);
        if (CallManager.getInstance().isMultiParty()) {
            InCallModel inCallModel = CallManager.getInstance().getCallById(callId);
            if (inCallModel != null) {
                inCallModel.setCallStatus("answer");
            }
            LinkedList<InCallModel> calls = CallManager.getInstance().getCalls();
            // 两路通话且最后一路处于保持时取消保持
            if (calls.size() == 2 && calls.getLast().isHold()) {
                CallManager.getInstance().unHoldCall(calls.getLast());
            }
            // The list is refreshed before CallListChangedEvent is posted, so subscribers read the
            // updated calls.
            CallManager.getInstance().refreshCalls();
            EventBus.getDefault().post(new CallListChangedEvent());
        }
    }

    /**
     * Merges calls into a conference on the caller's thread; the id, mute and hold arrays are read
     * before the multi-party check.
     */
    public static void doMultiPartyCallUnHold(int callId) {
        Logger.info("===============doMultiPartyCallUnHold=================");
        Logger.info("doMultiPartyCallUnHold callId=%d", callId);
        int[] callIds = CallManager.getInstance().getCallIds();
        int[] muteStates = CallManager.getInstance().getMuteStates();
        int[] pauseStates = CallManager.getInstance().getHoldStates();
        InCallModel inCallModel = CallManager.getInstance().getCallById(callId);
        if (!CallManager.getInstance().isMultiParty()) {
            return;
        }
        // The join needs a known, really answered call, at least two ids and no conference already
        // joined; for example, ids {3,5} give joinConference(callId, ids, mutes, holds, 2). A
        // qualifying call returns here whether or not the join happened.
        if (inCallModel != null && inCallModel.isRealAnswer()) {
            if (callIds != null && callIds.length > 1 && !CallManager.getInstance().isConferenceJoined()) {
                CallManager.getInstance().joinConference(callId, callIds, muteStates, pauseStates, callIds.length);
            }
            return;
        }
        // Reached only when the call is unknown or not really answered.
        Logger.info("doMultiPartyCallUnHold 当前callId不满足真正接听条件 不进行合并");
    }

    /**
     * Returns Void so it can back the FutureTask in doCallInComingChanged. It catches every
     * exception itself and always returns null.
     */
    private static Void handleCallInComingBody(String name,
                                               String number,
                                               String company,
                                               Object context,
                                               String confId,
                                               int video,
                                               int callId,
                                               String linkedId,
                                               String trunkName,
                                               int autoAnswer,
                                               long startTimestamp,
                                               int callType,
                                               String sipCallId,
                                               String videoPreview,
                                               int ringTimeout,
                                               String confInfo,
                                               String memberStr) throws Exception {

        try {
            // The name lookup runs before the branch, so normal calls and conferences both use it;
            // a context that is not a Context throws ClassCastException on the next line, which is
            // reported below.
            ContactEntry contactEntry = CallManager.getInstance().getCallDisplayName(name, number, company, false);
            Context context1 = (Context) context;

            // 非会议
            if (TextUtils.isEmpty(confId)) {

                boolean isVideoCall = false;

                // Video needs both video == 1 from the library and video calling enabled for the
                // login; any other value gives a voice call.
                if (video == 1) {
                    isVideoCall = LoginManager.getInstance().isVideoCallEnabled();
                }

                InviteInfo callInfoModel = new InviteInfo(context1, callId, number, contactEntry.getNumber(),
                        linkedId, trunkName, autoAnswer, startTimestamp, callType, contactEntry.getName(),
                        contactEntry.getData(), sipCallId, isVideoCall, videoPreview);
                CallManager.getInstance().consume(callInfoModel, new InviteHandler());
            } else {
                // 会议
                ConferenceInfoModel conferenceInfo = new ConferenceInfoModel(context1, callId, number, contactEntry.getNumber(), linkedId,
                        trunkName, autoAnswer, 0L, ringTimeout, callType, confId, confInfo, memberStr);
                CallManager.getInstance().consume(conferenceInfo, new ConferenceCallHandler());
            }

        } catch (Exception e) {
            ErrorReporter.report(e, "doCallInComingChanged");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }

        return null;
    }



    /**
     * 查询当前呼叫是否支持视频通话
     *
     * @return 0：NO；1：yes 登录支持视频，且不是多于一路的多方通话
     */
    public static int onCallIsSupportVideo() {

        boolean isLoginSupportVideo = LoginManager.getInstance().isVideoCallEnabled();
        // Zero calls also count as single here.
        boolean isSingleCall = CallManager.getInstance().getCallCount() <= 1;

        // Example: with video enabled, two calls in multi-party mode give 0, two calls not in
        // multi-party mode give 1, and one call gives 1.
        if (isLoginSupportVideo && !isSingleCall && CallManager.getInstance().isMultiParty()) {
            isLoginSupportVideo = false;
        }

        return isLoginSupportVideo ? 1 : 0;
    }


    /**
     * 呼叫的视频状态发生变化时回调
     *
     * @param callId      当前call的id
     * @param videoStatus 视频状态 0: 语音
     */
    public static void onCallVideoState(final int callId, final int videoStatus) {
        Logger.info("===============onCallVideoState=================");
        // The loop does not stop at the first match, so every entry with this callId is updated.
        FutureTask taskBody = new FutureTask<>(() -> {
            try {
                Logger.info("onCallVideoState callId=%d, videoStatus=%d", callId, videoStatus);

                if (CallManager.getInstance().hasCalls()) {
                    List<InCallModel> calls = CallManager.getInstance().getCalls();

                    InCallModel firstCall = CallManager.getInstance().getFirstCall();
                    for (InCallModel callModel : calls) {
                        if (callModel.getCallId() == callId) {
                            // Status 0 means voice: the preview is stopped only when this is the
                            // first call, then the call is marked Voice and video is turned off.
                            if (videoStatus == 0) {

                                if (firstCall.getCallId() == callId) {
                                    VideoCallManager.getInstance().stopPreview();
                                }
                                callModel.setVideoStatus(CallMode.Voice.ordinal());
                                VideoCallManager.getInstance().setVideoOn(false);

                            } else {

                                // A non-zero status is applied only when no switch timer is active
                                // and no single-call video window exists.
                                boolean isSwitching = CallManager.getInstance().isSingleCall() && (CallManager.getInstance().getVideoWindow() != null);

                                if (!VideoCallManager.getInstance().isTimerActive() && !isSwitching) {

                                    callModel.setVideoStatus(CallMode.Video.ordinal());
                                } else {
                                    // This return leaves the whole task, skipping the audio route
                                    // refresh, the event and any later matching entries; the
                                    // finally block still runs.
                                    return null;
                                }

                            }

                            // Passes true for voice so the audio route follows the new mode; the
                            // sticky event carries the raw videoStatus from the library.
                            CallManager.getInstance().refreshAudioRoute(videoStatus == 0);
                            AppSdk.handler.sendEmptyMessage(1008);
                            EventBus.getDefault().postSticky(new SwitchVideoEvent(callId, videoStatus));

                        }
                    }
                }

            } catch (Exception e) {
                ErrorReporter.report(e, "onCallVideoState");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(taskBody);

    }


    /**
     * 编码不支持回调
     *
     * @param linkedId       通话的id通讯的标识
     * @param startTimestamp 通话开始时间戳
     * @param confId         会议id
     */
    public static void onCodecNotSupport(final String linkedId, long startTimestamp, String confId) {
        Logger.info("===============onCodecNotSupport=================");
        FutureTask taskBody = new FutureTask<>(() -> {
            try {
                Logger.info("onCodecNotSupport linkedid=%s, starttimestamp=%d, confId=%s", linkedId, startTimestamp, confId);
                InCallModel tmpCall;
                // A normal call's linkedId state is keyed by its start timestamp, while a
                // conference uses 0 for both the update and the lookup.
                if (TextUtils.isEmpty(confId)) {
                    LinkedIdManager.getInstance().updateState(linkedId, startTimestamp, 2);
                    tmpCall = CallManager.getInstance().findCallByLinkedId(linkedId, startTimestamp);
                } else {
                    LinkedIdManager.getInstance().updateState(linkedId, 0, 2);
                    tmpCall = CallManager.getInstance().findCallByLinkedId(linkedId, 0);
                }

                // Only a call that is still tracked is hung up; the notification is cancelled
                // either way.
                if (tmpCall != null) {
                    Logger.info("onCodecNotSupport is inCall");
                    CallManager.getInstance().hangUpCall(tmpCall.getCallId(), App.getInstance().getAppContext());
                }
                // Waits two seconds before cancelling. The int cast keeps the low 32 bits of the
                // timestamp, and the conference case still uses the original startTimestamp.
                Thread.sleep(2000);
                CallManager.getInstance().cancelCallNotification((int) startTimestamp);
            } catch (Exception e) {
                ErrorReporter.report(e, "onCodecNotSupport");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(taskBody);


    }

    //输入的dtmf 按照 0-9 *(11) #(10) 的规则传递
    public static void onDtmfCallback(int callId, String dtmf) {
        Logger.info("===============onDtmfCallback=================");

        FutureTask taskBody = new FutureTask<>(() -> {
            try {
                Logger.info("onDtmfCallback callId=%d, dtmf=%s", callId, dtmf);

                // Examples: "*" gives 11, "#" gives 10 and "7" gives 7; "A" leaves -1, so nothing
                // plays, and a multi-digit string such as "12" parses to 12 and is played as is.
                int code = -1;
                if ("*".equals(dtmf)) {
                    code = 11;
                } else if ("#".equals(dtmf)) {
                    code = 10;
                } else {
                    if (TextUtils.isDigitsOnly(dtmf)) {
                        code = Integer.parseInt(dtmf);
                    }
                }

                if (code > -1) {
                    CallToneManager.getInstance().playDtmf(code);
                }

            } catch (Exception e) {
                // A null dtmf throws inside the digit check and is reported here.
                ErrorReporter.report(e, "onDtmfCallback");
            } finally {
                TaskPoolManager.getInstance().removeCallTask();
            }
            return null;
        });
        TaskPoolManager.getInstance().submitCall(taskBody);


    }

    public static void doNetWorkLevelChange(final int callId, int level) {
        Logger.info("===============doNetWorkLevelChange=================");
        Logger.info("doNetWorkLevelChange callId=%d, networkLevel=%d", callId, level);
        // The level event is always posted and sticky, so subscribers registered later still get
        // the latest level.
        EventBus.getDefault().postSticky(new NetWorkLevelEvent(callId, level));

        // Example: level 2 posts both events, while level 3 or higher posts only the level event.
        if (level < 3) {
            EventBus.getDefault().postSticky(new ConnectionChangeEvent(4, callId));
        }


    }

    /**
     * Runs on the caller's thread; state is 0 on success, -1 after unregistering and -2 on
     * failure, as the log legend gives.
     */
    public static void doRegisterStateChange(final Object context, int id, int state, int statusCode) {
        Logger.info("===============doRegisterStateChange=================");
        Logger.info("doRegisterStateChange   acc_id==" + id + "  statusCode==" + statusCode + "  registerstatus==" + state + " (0 注册成功, -1 取消注册成功, -2 注册或者取消注册失败 )");
        if (AppInfoUtil.getFdCount() > (500)) {// 打开的文件描述符过多时记录
            Logger.error(new RuntimeException("FDCounts error"), "fd too large");
            Logger.info(AppInfoUtil.getFdInfo());
        }

        // The cast runs for every state even though the context is used only on a logged-in
        // success; a non-Context argument throws here.
        Context context1 = (Context) context;


        if (state == 0) {//注册成功且已登录时，记录登录时间戳
            if (LoginManager.getInstance().isLoggedIn()) {
                NetworkUtils.setTimestamp(System.currentTimeMillis());
                AppManager.cacheLogin(context1);
            }
            // Posted on every successful registration, including when no user is logged in.
            EventBus.getDefault().postSticky(new ConnectionChangeEvent(3));
        } else {
            // Any non-zero state resets the login timestamp to 0.
            NetworkUtils.setTimestamp(0);
        }
    }

    /**
     * 初始化 pjsip
     *
     * @param context 上下文
     */
    public static void initPjsip(Context context) {
        // The camera manager is handed over before native init, and the codec is the saved choice
        // only when logged in, otherwise an empty string.
        PjCameraInfo2.SetCameraManager((android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
        String preferredCodec = LoginManager.getInstance().isLoggedIn() ? CodecManager.getInstance().getSelectedCodec() : "";
        // The native library starts before the config step, so the native setters in
        // initPjsipConfig are called only after initPjsip(context, codec).
        initPjsip(context, preferredCodec);
        initPjsipConfig(context);

    }

    private static void initPjsipConfig(Context context) {
        // The saved ip_defense mode defaults to 0 when unset.
        setIpDefense(SpUtils.getInt("ip_defense", 0));
        // The webrtc preference picks type 3 or 0, and the buffer length is 20 in both cases.
        if (SpUtils.getBoolean("webrtc")) {
            setWebrtcValue(3, 20);
        } else {
            setWebrtcValue(0, 20);
        }
        // With AGC on, the saved gains are skipped. With AGC off, each gain is applied only when
        // it is above zero; the microphone gain defaults to 1.0.
        if (SpUtils.getBoolean("agc")) {
            agcSetting(1);
        } else {
            agcSetting(0);
            float speakerGain = SpUtils.getFloat(context, "speaker_gain");
            if (speakerGain > 0.0F) {
                adjustSpeakerGain(speakerGain);
            }
            float microphoneGain = SpUtils.getFloatWithDefault(context, "microphone_gain", 1.0F);
            if (microphoneGain > 0.0F) {
                adjustMicrophoneGain(microphoneGain);
            }
        }
        // Noise setting 1 is applied whatever the saved preferences are.
        noiseSetting(1);
        // Local recording starts only when the saved value is exactly "yes"; the default "no"
        // leaves it off.
        if ("yes".equals(SpUtils.getString(context, "local_record", "no"))) {
            AppSdk2.startLocalRecord(1);
        }
        // Init empties the tracked call list, so calls from before the restart are dropped.
        CallManager.getInstance().getCalls().clear();
    }

    /**
     * The two-argument overload that initPjsip(Context) calls after setting the camera manager.
     */
    public static native void initPjsip(Object context, String codec);

    /**
     * 释放sip sdk
     */
    public static native int destoryPjsuaSip();

    /**
     * 发起呼叫
     */
    public static native int makeNewCall(String number,
                                         String postField,
                                         int accountId,
                                         String confId,
                                         int callType,
                                         String extraParam);

    /**
     * 挂断电话
     *
     * @param callId 呼叫id
     */
    public static native int hangUpCall(int callId);

    /**
     * 挂断所有通话
     */
    public static native void hangUpAll();

    /**
     * 注册SIP账号
     */
    public static native int registerPjsuaSip(String account,
                                              int expireTime,
                                              String transport,
                                              String publicIP,
                                              String publicPort,
                                              int localPort,
                                              int srtpDisabled,
                                              int autoRegisterEnabled,
                                              String accountRefreshEnabled
    );

    /**
     * 取消注册
     */
    public static native int unRegisterPjsuaSip();

    /**
     * 不取消注册直接销毁
     */
    public static native int delPjsuaWithoutUnRegisterPjsuaSip();


    /**
     * 转接
     *
     * @param callId 当前呼叫id
     */

    public static native int transfer(int callId, int mode, int to);

    /**
     * 盲转
     */

    public static native int blindTransfer(int callId, String callSipUri, int accId);

    /**
     * 保持开始
     *
     * @param callId
     */
    public static native int holdCall(int callId);

    /**
     * 静音
     *
     * @param callId
     */
    public static native int mute(int callId);

    /**
     * 双通话下静音
     *
     * @param callId
     */
    public static native int doubleMute(int callId);

    /**
     * 取消静音
     *
     * @param callId
     */
    public static native int unMute(int callId);

    /**
     * 双通话下取消静音
     *
     * @param callId
     */
    public static native int doubleUnmute(int callId);

    public static native int doorPreview(int num);

    public static native int answerBusy(int holdId);

    public static native int closeSound();

    /**
     * 开始录音
     */
    public static native int record(int callId, String path);


    /**
     * 取消保持
     *
     * @param callId
     */
    public static native int unHoldCall(int callId, int holdId);

    /**
     * The three arrays are passed with an explicit len; doMultiPartyCallUnHold builds the same
     * shape from CallManager, with len equal to the number of call ids.
     */
    public static native int conferenceJoin(int callId, int[] callId_arr, int[] mute_arr, int[] pause_arr, int len);

    public static native int conferenceUnHoldAll(int[] callId_arr, int len, int holdId);

    public static native int conferenceHoldAll(int[] callId_arr, int len);

    public static native int conferenceUnMute(int callId, int[] callId_arr, int[] mute_arr, int[] pause_arr, int len);

    public static native int conferenceMute(int callId, int[] callId_arr, int[] mute_arr, int[] pause_arr, int len);

    public static native int conferenceUnHold(int callId, int isLive);

    public static native int conferenceHold(int callId);

    public static native int setCaptureDevices(int ifSwitch);

    //获取当前采集设备的数量
    public static native int getCaptureDeviceCount();

    /**
     * 刷新当前相机
     */
    public static native void refreshCapture();



    public static native int answerCall(int id, int videoStatus);


    public static native String getNewNumber(String orginName, String type);

    public static native int startVideoPreview(Surface previewView);

    /**
     * 关闭预览
     */
    public static native int stopVideoPreview();

    /**
     * 切换视频
     *
     * @param callId
     * @param videoStatus
     */
    public static native int switchVideo(int callId, int videoStatus);

    /**
     * Fed from the ip_defense preference in initPjsipConfig.
     */
    public static native int setIpDefense(int modeJson);

    public static native int showVideo(Surface previewView, int callId);

    public static native String getRemoteWindow(int callId);

    /**
     * Called from initPjsipConfig with type 3 or 0 and a buffer length of 20.
     */
    public static native int setWebrtcValue(int webrtctype, int bufferLength);

    /**
     * initPjsipConfig passes 1 or 0 from the agc preference.
     */
    public static native int agcSetting(int agcType);

    public static native int noiseSetting(int webrtctype);

    public static native void setOrientation(int orientation);


    /**
     * Called from initPjsipConfig only when AGC is off and the saved microphone gain is above
     * zero.
     */
    public static native void adjustMicrophoneGain(float gain);

    /**
     * Called from initPjsipConfig only when AGC is off and the saved speaker gain is above zero.
     */
    public static native void adjustSpeakerGain(float gain);

    public static native String reportCallQuality(final int callId);

    public static native void handleIpChange();

}
