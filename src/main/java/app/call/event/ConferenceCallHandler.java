/*
 * Handles a conference-room invite in one of three ways: it answers busy, registers a new
 * conference call, or fills in a placeholder call that a push created earlier. The path depends on
 * the multi-call block flag and on the size and contents of the live call list from CallManager,
 * which handle changes in place. In both non-busy paths, buildConferenceModel parses the invite
 * into a ConferenceModel. That model takes the stored id, update time and admin of any saved
 * conference with the same conf id before ConferenceManager saves it. An autoAnswer value of 1
 * skips ringing and the incoming-call screen.
 */
package app.call.event;

import android.content.Context;
import android.os.Message;

import com.jaltalin.linkus.callkit.telecom.CallKitBridge;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LinkedIdModel;

import app.call.CallManager;
import app.call.ConferenceManager;
import app.call.LinkedIdManager;

import app.conference.ConferenceInfoModel;

import app.brand.CallToneManager;

import log.Logger;

import java.util.LinkedList;

public class ConferenceCallHandler implements CallStateHandler<ConferenceInfoModel> {

    /**
     * Reads confInfo as '&'-separated key=value segments and keeps values by position only.
     * Segment 0 becomes the admin and segment 2 the name; segment 1 and any later segments are
     * ignored. Example: "a=alice&id=7&n=Room" gives admin "alice" and name "Room". Without an '&'
     * neither field is set, but the member string still goes to updateMembers.
     */
    private ConferenceModel buildConferenceModel(ConferenceInfoModel conferenceInfoModel) {
        ConferenceModel conferenceModel = new ConferenceModel();
        conferenceModel.setConferenceId(conferenceInfoModel.getConfId());

        String confInfo = conferenceInfoModel.getConfInfo();
        String members = conferenceInfoModel.getMemberStr();

        // confInfo must not be null, because contains is called on it directly.
        if (confInfo.contains("&")) {
            String[] temp = confInfo.split("&");

            for (int i = 0; i < temp.length; i++) {
                if (temp[i].contains("=")) {
                    // Only kv[1] is kept, so "n=a=b" yields "a". A segment such as "n=" splits to
                    // a single element, so the length checks below leave the field unset.
                    String[] kv = temp[i].split("=");
                    //第一个为会议主持人， 第2个为会议id，第3个为会议名称
                    if (i == 0 && kv.length > 1) {
                        conferenceModel.setAdmin(kv[1]);
                    } else if (i == 2 && kv.length > 1) {
                        conferenceModel.setName(kv[1]);
                    }
                }
            }
        }
        Logger.info("ConferenceNewCallState  conferenceName==%s, confid==%s,  members==%s, admin==%s ",
                conferenceModel.getName(), conferenceInfoModel.getConfId(), members, conferenceModel.getAdmin());
        ConferenceManager.getInstance().updateMembers(conferenceModel, members);
        return conferenceModel;
    }

    @Override
    public void handle(ConferenceInfoModel conferenceInfoModel) {
        Logger.info("ConferenceNewCallState %s", conferenceInfoModel.toString());
        // This is the live list owned by CallManager, so adding to it below changes the shared
        // call state.
        LinkedList<InCallModel> callList = CallManager.getInstance().getCalls();
        int callId = conferenceInfoModel.getCallId();
        Context context = conferenceInfoModel.getContext();
        int autoAnswer = conferenceInfoModel.getAutoAnswer();
        String callName = conferenceInfoModel.getCallName();
        String callNumber = conferenceInfoModel.getCallNumber();
        String trunkName = conferenceInfoModel.getTrunkName();
        String linkedId = conferenceInfoModel.getLinkedId();
        int callType = conferenceInfoModel.getCallType();
        long startTimestamp = conferenceInfoModel.getStartTimestamp();
        String confId = conferenceInfoModel.getConfId();
        // Computed up front, but only the push-first branch uses it.
        boolean isDuplicate = LinkedIdManager.getInstance().isDuplicate(linkedId, startTimestamp);
        // With multi-calling blocked, every invite is answered busy, even when no other call
        // exists.
        if (CallManager.getInstance().isMultiCallingBlocked()) {
            CallManager.getInstance().answerBusyCall(callId, context);
        } else {
            if (callList.size() == 0) {
                // Only an invite that is not auto-answered plays the tone and posts message 1002,
                // carrying the context, to AppSdk.handler.
                if (autoAnswer != 1) {
                    //Start ringing
                    CallToneManager.getInstance().playTone(101);
                    Message mMsg = new Message();
                    mMsg.what = 1002;
                    mMsg.obj = context;
                    AppSdk.handler.sendMessage(mMsg);
                }
                ConferenceModel conferenceModel = buildConferenceModel(conferenceInfoModel);
                ConferenceModel existingConferenceModel = ConferenceManager.getInstance().findByConfId(confId);
                // The stored admin replaces the one parsed from confInfo. This stored admin is the
                // value later given to InCallModel and CallKitBridge.
                if (existingConferenceModel != null) {
                    conferenceModel.setId(existingConferenceModel.getId());
                    conferenceModel.setUpdateTime(existingConferenceModel.getUpdateTime());
                    conferenceModel.setAdmin(existingConferenceModel.getAdmin());
                }
                if (autoAnswer == 1) {
                    conferenceModel.setInMeeting(1);
                }
                InCallModel inCallModel = new InCallModel(callId, confId, callName, callNumber, trunkName, conferenceModel.getAdmin());
                inCallModel.setCallState(3);
                inCallModel.setIncomeTime(System.currentTimeMillis());
                inCallModel.setLinkedId(linkedId);
                inCallModel.setCallType(callType);
                inCallModel.setStartTimestamp(startTimestamp);
                // The call joins the shared list before the conference is saved and before the
                // incoming-call screen starts.
                callList.add(inCallModel);

                ConferenceManager.getInstance().saveConference(conferenceModel);
                if (autoAnswer != 1) {
                    if (CallManager.getInstance().isCallKitBound()) {
                        // The admin is the identifier reported here. MissedCallHandler reports the
                        // end of a conference call with the same conf admin.
                        CallKitBridge.reportIncomingCall(conferenceModel.getAdmin());
                    }
                    Logger.info("会议室来电");
                    CallManager.getInstance().startIncomingCallActivity(context);
                } else {
                    Logger.info("会议室来电 自动接听");
                    // Auto-answered invites only set the mute state to "no" and open no
                    // incoming-call screen.
                    ConferenceManager.getInstance().setMuteState("no");
                }

            } else if (callList.size() == 1 && isDuplicate && "PushConference".equals(callList.getFirst().getConfId())) {
                // Reached when the only call is a placeholder with conf id "PushConference" and
                // this linked id and timestamp were already recorded. The placeholder is filled in
                // rather than a second call being added. Linked-id states 2 and 3 stop the merge.
                LinkedIdModel linkedIdModel = LinkedIdManager.getInstance().findByLinkedIdAndTimestamp(linkedId, startTimestamp);
                if (linkedIdModel.getState() != 2 && linkedIdModel.getState() != 3) {
                    Logger.info("Conference推送先到invite晚到的处理");
                    ConferenceModel conferenceModel = buildConferenceModel(conferenceInfoModel);
                    ConferenceModel existingConferenceModel = ConferenceManager.getInstance().findByConfId(confId);
                    if (existingConferenceModel != null) {
                        conferenceModel.setId(existingConferenceModel.getId());
                        conferenceModel.setUpdateTime(existingConferenceModel.getUpdateTime());
                        conferenceModel.setAdmin(existingConferenceModel.getAdmin());
                    }
                    // This is the same live list as callList, so its first element is the
                    // placeholder checked above.
                    LinkedList<InCallModel> mCalls = CallManager.getInstance().getCalls();

                    // Every identifying field is overwritten, the call id included, so the
                    // placeholder now stands for this invite.
                    InCallModel inCallModel = mCalls.getFirst();
                    inCallModel.setConfId(confId);
                    inCallModel.setCallId(callId);
                    inCallModel.setCallName(callName);
                    inCallModel.setCallNumber(callNumber);
                    inCallModel.setTrunk(trunkName);
                    inCallModel.setConfAdmin(conferenceModel.getAdmin());
                    inCallModel.setCallState(3);
                    inCallModel.setIncomeTime(System.currentTimeMillis());
                    inCallModel.setLinkedId(linkedId);
                    inCallModel.setCallType(callType);
                    inCallModel.setStartTimestamp(startTimestamp);

                    ConferenceManager.getInstance().saveConference(conferenceModel);

                    Logger.info("call state=" + linkedIdModel.getState());
                    // State 1 answers at once, marks the current conference as in meeting and
                    // unmutes it. Any other state only logs, and the incoming-call screen opens
                    // either way.
                    if (linkedIdModel.getState() == 1) {   // 自动接听处理
                        Logger.info("invite Conference 自动接听");

                        CallManager.getInstance().answerCallWithPermission(callId, 0);
                        ConferenceManager.getInstance().getCurrentConference().setInMeeting(1);
                        ConferenceManager.getInstance().setMuteState("no");
                    } else {
                        Logger.info("invite Conference 不做处理");
                    }
                    CallManager.getInstance().startIncomingCallActivity(context);
                } else {
                    Logger.info("Conference已被拒接或者挂断，不做处理");
                }

            } else {
                // Any other call list, such as one existing regular call, gets a busy answer.
                CallManager.getInstance().answerBusyCall(callId, context);
            }
        }
    }
}
