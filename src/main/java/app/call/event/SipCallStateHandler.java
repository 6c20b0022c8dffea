/*
 * Applies one SIP status update to the call list and to the audio, CallKit, call-log and UI side
 * effects. handle works on a copy of CallManager's call list, finds the model for the SIP call id,
 * keeps its previous state and overwrites it with the new status. Status 1 sets up audio routing,
 * status 6 removes the call and may tear down all calls, and status 5 updates caller details and
 * logs the answer. The copy is then written back with setCalls and a CallStatusEvent is posted. A
 * status-6 update carrying a call report also sends that report on a background task.
 */
package app.call.event;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.manager.callState.model.CallReportModel;
import com.jaltalin.linkus.manager.callState.model.SipStatusModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.vo.SwitchFlipStatusVo;

import app.brand.CallToneManager;
import app.call.CallManager;
import app.call.ConferenceManager;
import app.call.FloatWindowHelper;
import app.call.LinkedIdManager;
import app.call.LoginManager;
import app.calllog.CallLogManager;
import app.conference.ContactEntry;
import app.manager.AppManager;

import org.greenrobot.eventbus.EventBus;

import com.jaltalin.linkus.callkit.CallKitHelper;

import config.AutoAnswerConfig;

import java.util.LinkedList;
import java.util.Objects;

import event.CallDeviceEvent;
import event.CallStatusEvent;

import log.Logger;

/**
 * 处理模型SipStatusModel
 */
public class SipCallStateHandler implements CallStateHandler<SipStatusModel> {

    /**
     * For a broadcast call the result needs the call's auto-answer flag plus tone settings that
     * depend on the list size: one call needs the one-call tone, two calls need all three tone
     * settings, and any other size gives false. A plain call needs its flag and the plain tone
     * setting. The result only decides whether tone 105 plays.
     */
    private boolean shouldAutoAnswer(InCallModel inCallModel, LinkedList<InCallModel> calls) {
        boolean autoAnswer = inCallModel.isInBroadcast()
                ? calls.size() == 1 ? inCallModel.isAutoAnswer() && AutoAnswerConfig.getInstance().isOneCallToneEnabled()
                : calls.size() == 2 && inCallModel.isAutoAnswer() && AutoAnswerConfig.getInstance().isOneCallToneEnabled() &&
                AutoAnswerConfig.getInstance().isTwoCallToneEnabled() && AutoAnswerConfig.getInstance().isThreeCallToneEnabled()
                : inCallModel.isAutoAnswer() && AutoAnswerConfig.getInstance().isPlainToneEnabled();
        Logger.info("SipChangeCallState size=%d, autoAnswerTone:%b, isBroadcast:%b", calls.size(), autoAnswer, inCallModel.isInBroadcast());
        return autoAnswer;
    }

    @Override
    public void handle(SipStatusModel value) {
        // The model's object must be a Context; anything else throws ClassCastException here.
        Context context = (Context) value.getObject();
        int callId = value.getCallId();
        String callNumber = value.getCallNumber();
        int dontShowMisscall = value.getDontShowMisscall();
        int sipStatus = value.getStatus();
        int sipStatusCode = value.getStatusCode();
        String newCallerId = value.getNewCallerId();
        String newCallerName = value.getNewCallerName();

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager nothing is handled, not even the call report or the status
        // event.
        if (audioManager == null) {
            return;
        }

        if (sipStatus == 6 && value.getCallReportModel() != null) {
            // The report is completed and sent on a parallel background task, so handle carries on
            // without waiting for it.
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    CallReportModel callReportModel = value.getCallReportModel();
                    if (!TextUtils.isEmpty(callReportModel.getTimestamp())) {
                        // The timestamp text must parse as a long; it becomes the formatted date.
                        callReportModel.setDate(DateUtils.formatDate(Long.parseLong(callReportModel.getTimestamp())));
                    }
                    if (value.getCallId() > -1) {
                        // The display name kept for this call id becomes the report's cdr_id and
                        // is then removed, so it is used once.
                        callReportModel.setCdr_id(CallManager.getInstance().getDisplayName(value.getCallId()));
                        CallManager.getInstance().removeDisplayName(value.getCallId());
                    }
                    callReportModel.setDevice_brand(Build.BRAND.toUpperCase());
                    callReportModel.setDevice_model(Build.MODEL.toUpperCase());
                    // Network type 2 is reported as mobile and every other value as wifi.
                    callReportModel.setNetwork_type(NetworkUtils2.getNetworkType(App.getInstance().getAppContext()) == 2 ? "mobile" : "wifi");
                    AppSdk.callReport(JSON.toJSONString(callReportModel));
                    return null;
                }
            }.executeParallel();

        }
        // These stay null and false when no model matches, and are still sent in the final event.
        String unique = null;
        boolean callOut = false;
        if (CallManager.getInstance().hasCalls()) {
            int started = 0;
            // Removals touch only this copy until setCalls publishes it, while the models inside
            // are the same objects, so state changes on them show at once.
            LinkedList<InCallModel> calls = new LinkedList<>(CallManager.getInstance().getCalls());
            InCallModel inCallModel = CallManager.getInstance().findCallById(callId, calls);
            Logger.info("SipChangeCallState inCallModel " + (inCallModel == null ? "== null" : "!= null"));
            if (inCallModel != null) {
                // The previous state is kept before being overwritten; the teardown check below
                // reads it.
                started = inCallModel.getCallState();
                // When the only call goes from state 1 to status 6, the handling thread sleeps one
                // second before continuing.
                if (started == 1 && sipStatus == 6 && calls.size() == 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                inCallModel.setCallState(sipStatus);
                callOut = inCallModel.isCallOut();
            }
            if (inCallModel != null) {
                unique = inCallModel.getUnique();
            }
            if (sipStatus == 1 && inCallModel != null) {
                // CallKit is told the call was answered only for a non-multiparty call.
                if (CallManager.getInstance().isCallKitBound() && !inCallModel.isMultiparty()) {
                    CallKitHelper.answerCallKit(callNumber);
                }
                inCallModel.setCallState(sipStatus);
                inCallModel.setSipCallId(value.getSipCallId());
                // Routing precedence is wired headset, then speaker, then earpiece.
                CallToneManager.getInstance().setRingMode(AudioManager.MODE_IN_COMMUNICATION);
                if (CallManager.getInstance().isWiredHeadsetRoute()) {
                    CallToneManager.getInstance().routeToWiredHeadset(context);
                } else if (CallManager.getInstance().isSpeakerRoute()) {
                    CallToneManager.getInstance().routeToSpeaker(context);
                } else {
                    CallToneManager.getInstance().routeToEarpiece(context);
                }
                // Message 1001 is skipped for transfers.
                if (!inCallModel.isTransfer()) {
                    Message message = new Message();
                    message.what = 1001;
                    message.obj = context;
                    AppSdk.handler.sendMessage(message);
                }
                InCallModel pendingCall = CallManager.getInstance().getPendingCall();
                // A pending call whose id is still -1 is replaced by this matched SIP call.
                if (pendingCall != null && pendingCall.getCallId() == -1) {
                    CallManager.getInstance().setPendingCall(inCallModel);
                }
                unique = inCallModel.getUnique();
            }

            if (sipStatus == 6) {
                if (inCallModel != null) {
                    if (CallManager.getInstance().isCallKitBound()) {
                        // Conference calls are keyed in CallKit by their admin, other calls by
                        // their number.
                        String number = TextUtils.isEmpty(inCallModel.getConfId()) ? inCallModel.getCallNumber() : inCallModel.getConfAdmin();
                        CallKitHelper.endCallKit(number, 0);
                    }
                    // On servers not reported as supported, the call-log callee is updated with
                    // the new caller id when a row id exists.
                    if (!LoginManager.getInstance().isSupportedServer()) {
                        if (!TextUtils.isEmpty(inCallModel.getCdrId())) {
                            AppSdk.updateCdrCallee(inCallModel.getCdrId(), newCallerId);
                        }
                    }
                }
                // A call type above 0 with dontShowMisscall of 1 deletes the call-log row, except
                // for calls whose linked-id record is in state 2: those return at once, which also
                // skips removing the call, writing back the list and posting the status event.
                if (inCallModel != null && inCallModel.getCallType() > 0 && dontShowMisscall == 1) {
                    Logger.info("SipChangeCallState delete cdr :%s", inCallModel.toString());
                    if (inCallModel.getLinkedId() != null
                            && LinkedIdManager.getInstance().findByLinkedId(inCallModel.getLinkedId()).getState() == 2) {
                        Logger.info("SipChangeCallState 主动拒接的通话不删除cdr");
                        return;
                    }
                    // Deletion happens only for API versions before 16.
                    if (!LoginManager.getInstance().isApiVersion16OrLater()) {
                        CallLogManager.getInstance().deleteCallLogs(inCallModel.getCdrId());
                    }
                }

                // Removed from the copy only; CallManager sees the removal once setCalls runs.
                CallManager.getInstance().removeCall(callId, calls);

                if (CallManager.getInstance().isMultiParty() && CallManager.getInstance().isConferenceHold() && inCallModel != null
                        && !inCallModel.isRealAnswer()) {
                    Logger.info("SipChangeCallState 邀请的成员未接听通话挂断，解hold原有通话");
                    CallManager.getInstance().unHoldAllMembers();
                }

                // Runs only once the copy holds no calls after removal.
                if (CollectionUtils.isEmpty(calls)) {
                    // The ended call counts as a flip when its SIP call id matches either side of
                    // the stored switch-flip status, which is then cleared.
                    SwitchFlipStatusVo switchFlipStatus = CallManager.getInstance().getSwitchFlipStatus();
                    boolean isFlip = false;
                    if (switchFlipStatus != null && (Objects.equals(value.getSipCallId(), switchFlipStatus.getNew_call_id())
                            || Objects.equals(value.getSipCallId(), switchFlipStatus.getOld_call_id()))) {
                        CallManager.getInstance().setSwitchFlipStatus(null);
                        isFlip = true;
                    }
                    AppSdk3.closeSound();
                    if (CallManager.getInstance().isCallKitBound()) {
                        CallKitHelper.clearCallKit();
                    }
                    // All calls are finished when the number is "Conference", the call was a flip,
                    // or an incoming call ended from state 3; an outgoing call ending from state
                    // 5, for example, instead plays tone 102 and only publishes the empty list.
                    if ("Conference".equals(callNumber) || isFlip || (inCallModel != null && !inCallModel.isCallOut() && started == 3)) {
                        ConferenceManager.getInstance().endConference(null);
                        // The empty list is published before finishAllCall runs.
                        CallManager.getInstance().setCalls(calls);
                        CallManager.getInstance().finishAllCall(context);
                        if (isFlip) {
                            // Device listeners are notified only for flips.
                            EventBus.getDefault().post(new CallDeviceEvent());
                        }
                    } else {
                        CallToneManager.getInstance().playTone(102);
                        CallManager.getInstance().setCalls(calls);
                    }
                }
            } else {
                if (sipStatus == 5) {
                    if (inCallModel != null) {
                        Logger.info("SipChangeCallState inCallModel:%s", inCallModel.toString());
                        String number = TextUtils.isEmpty(inCallModel.getConfId()) ? inCallModel.getCallNumber() : inCallModel.getConfAdmin();
                        if (CallManager.getInstance().isCallKitBound()) {
                            CallKitHelper.updateCallKitConnected(number);
                        }
                        // Caller details change only when the update brings a non-empty caller id
                        // different from the current number; the extension is looked up by the old
                        // number before that number is overwritten.
                        if (!TextUtils.isEmpty(newCallerId) && !Objects.equals(inCallModel.getCallNumber(), newCallerId)) {
                            ExtensionModel extension = AppManager.findExtensionByNumber(inCallModel.getCallNumber());
                            // Name, company and data are refreshed only for a non-empty caller
                            // name that differs from the current one.
                            if (!TextUtils.isEmpty(newCallerName) && !Objects.equals(inCallModel.getCallName(), newCallerName)) {
                                ContactEntry newCallerEntry = CallManager.getInstance().getCallDisplayName(newCallerName, newCallerId, inCallModel.getCompany(), inCallModel.isCallOut());
                                inCallModel.setCallName(newCallerEntry.getNumber());
                                inCallModel.setCompany(newCallerEntry.getName());
                                inCallModel.setObject(newCallerEntry.getData());
                            }
                            if (LoginManager.getInstance().isSupportedServer()) {
                                // On supported servers the number is replaced unless the old
                                // number's extension already has this caller id; e.g. an extension
                                // whose callerid equals newCallerId keeps the old number.
                                if (extension == null || !Objects.equals(extension.getCallerid(), newCallerId)) {
                                    inCallModel.setCallNumber(newCallerId);
                                    inCallModel.setNewCallerId(newCallerId);
                                }
                            } else {
                                // Other servers always take the new number and update the call-log
                                // callee.
                                inCallModel.setCallNumber(newCallerId);
                                if (!TextUtils.isEmpty(inCallModel.getCdrId())) {
                                    AppSdk.updateCdrCallee(inCallModel.getCdrId(), newCallerId);
                                }
                            }
                        }

                        inCallModel.setStartTime(System.currentTimeMillis());
                        // An incoming call's log entry, written as missed when it rang, is answered now.
                        CallLogManager.getInstance().updateCdr(inCallModel, "answer", "yes");
                        inCallModel.setSipCallId(value.getSipCallId());
                        // Only unsupported servers mark the call recordable here; supported
                        // servers leave the flag as it was.
                        if (!LoginManager.getInstance().isSupportedServer()) {
                            inCallModel.setRecordAble(true);
                        }

                        // Reads CallManager's list rather than the copy: the audio-routing branch
                        // runs only when it holds exactly one incoming call, while an outgoing
                        // first call or any other count goes to multiparty handling.
                        if (!CallManager.getInstance().hasCalls() || CallManager.getInstance().getCalls()
                                .getFirst().isCallOut() || CallManager.getInstance().getCalls().size() != 1) {
                            if (inCallModel.isMultiparty()) {
                                Logger.info("SipChangeCallState conferenceJoin callStatus:%s", inCallModel.getCallStatus());
                                // The multiparty start time is set once, when it is still 0.
                                if (CallManager.getInstance().getMultiPartyTime() == 0) {
                                    CallManager.getInstance().setMultiPartyTime(System.currentTimeMillis());
                                }
                                if (inCallModel.isRealAnswer()) {
                                    // When the member really answered, a held second call is
                                    // resumed, the last call's hold status cleared and all members
                                    // unheld.
                                    if (calls.size() == 2 && calls.getLast().isHold()) {
                                        CallManager.getInstance().unHoldCall(calls.getLast());
                                    }
                                    calls.getLast().setHoldStatus(0);
                                    CallManager.getInstance().unHoldAllMembers();
                                }
                            }
                        } else {
                            InCallModel firstCall = CallManager.getInstance().getFirstCall();
                            // A non-conference call that was auto-answered forces the speaker,
                            // though a wired headset still takes precedence.
                            boolean forceSpeaker = TextUtils.isEmpty(firstCall.getConfId()) && firstCall.isAutoAnswer();
                            CallToneManager.getInstance().setRingMode(AudioManager.MODE_IN_COMMUNICATION);
                            if (CallManager.getInstance().isWiredHeadsetRoute()) {
                                CallToneManager.getInstance().routeToWiredHeadset(context);
                            } else if (CallManager.getInstance().isSpeakerRoute() || forceSpeaker) {
                                CallManager.getInstance().setAudioRoute(1);
                                CallToneManager.getInstance().routeToSpeaker(context);
                            } else {
                                CallToneManager.getInstance().routeToEarpiece(context);
                            }
                            Logger.info("SipChangeCallState speakerOn:%b,mode:%d", audioManager.isSpeakerphoneOn(), audioManager.getMode());
                        }
                    }

                    // Ringback stops only when the copy holds one call.
                    if (calls.size() == 1) {
                        CallToneManager.getInstance().stopRingback();
                    }

                    InCallModel firstCall = CallManager.getInstance().getFirstCall();
                    // Runs even when no model matched; tone 105 plays for a non-conference first
                    // call that shouldAutoAnswer accepts.
                    if (TextUtils.isEmpty(firstCall.getConfId()) && shouldAutoAnswer(firstCall, calls)) {
                        CallToneManager.getInstance().playTone(105);
                    }

                    // The microphone service starts only when no intent for it is held.
                    if (CallManager.getInstance().getMicroPhoneIntent() == null) {
                        CallManager.getInstance().startMicroPhoneService(context);
                    }

                    // When the float window also shows, message 1008 is sent again below, so twice
                    // for this update.
                    AppSdk.handler.sendEmptyMessage(1008);
                }
            }

            // Runs for every status that did not return early, including status 6 after the
            // teardown above.
            CallManager.getInstance().setCalls(calls);
        } else {
            if (CallManager.getInstance().isCallKitBound()) {
                CallKitHelper.clearCallKit();
            }
            // Sound closes only when the status is not 3 and the code is not 180; e.g. status 3
            // with code 100, or status 2 with code 180, leaves it open.
            if (sipStatus != 3 && sipStatusCode != 180) {
                AppSdk3.closeSound();
            }
        }
        if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
            AppSdk.handler.sendEmptyMessage(1008);
        }

        // Posted for every update that reaches here, with or without a matched call.
        EventBus.getDefault().post(new CallStatusEvent(sipStatusCode, sipStatus, callId, callOut, callNumber, unique));
    }
}
