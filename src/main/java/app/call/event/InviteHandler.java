/*
 * Handles an incoming call invite for the shared call list held by CallManager. A no-answer
 * call-log row is written first. Then exactly one branch runs: reject as busy, match a duplicate
 * invite to a call that is already listed, add a waiting call beside one accepted call, or ring a
 * new call. Every branch except the busy one changes the shared LinkedList in place. Delayed
 * auto-answer runs on new threads that poll isAccept once a second. At the end, the call-log id is
 * attached to the newest call when it belongs to this invite.
 */
package app.call.event;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LinkedIdModel;

import app.call.CallManager;
import app.call.FloatWindowHelper;
import app.call.LinkedIdManager;
import app.app.conference.InviteInfo;
import app.brand.CallToneManager;
import app.call2.CallMode;
import app.extension.sync.ExtensionManager;
import app.calllog.CallLogManager;
import events.CallWaitingEvent;
import log.Logger;
import config.AutoAnswerConfig;

import java.util.LinkedList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Has no fields, so a single instance carries no state between invites; everything lives in
 * CallManager, LinkedIdManager and the invite itself.
 */
public class InviteHandler implements CallStateHandler<InviteInfo> {

   @Override
   public void handle(InviteInfo inviteInfo) {
      Context context = inviteInfo.getContext();
      String number = inviteInfo.getNumber();
      String linkedId = inviteInfo.getLinkedId();
      long timestamp = inviteInfo.getTimestamp();
      int callId = inviteInfo.getCallId();
      int broadcast = inviteInfo.getBroadcast();
      String callerName = inviteInfo.getDisplayName();
      String calleeNumber = inviteInfo.getToNumber();
      int callType = inviteInfo.getCallType();
      String company=inviteInfo.getCompany();
      Object object=inviteInfo.getObject();
      boolean isVideo = inviteInfo.isVideo();
      String previewStatus=inviteInfo.getPreviewStatus();


      // Written before any branch is chosen, so busy-rejected and duplicate invites also get a
      // "noanswer" row; -1 means no row was stored.
      long cdrId = insertNoAnswerCdr(number, linkedId,callerName);
      boolean isDuplicate = false;
      // An invite with an empty linkedId can never be matched, so it is never treated as a
      // duplicate.
      if (!TextUtils.isEmpty(linkedId)) {
         isDuplicate = LinkedIdManager.getInstance().isDuplicate(linkedId, timestamp);
      }
      Logger.log("invite isDuplicate=" + isDuplicate);

      // Checked before the duplicate test, so a blocked state rejects even an invite that matches
      // an earlier push.
      if (CallManager.getInstance().isMultiCallingBlocked()) {
         Logger.log("In System call，answer busy");
         CallManager.getInstance().answerBusyCall(callId, context);
      } else {
         LinkedList<InCallModel> calls = CallManager.getInstance().getCalls();
         if (isDuplicate) {
            LinkedIdModel linkedIdModel = LinkedIdManager.getInstance().findByLinkedIdAndTimestamp(linkedId, timestamp);
            if (linkedIdModel != null) {
               // States 2 and 3 end handling here, as the else log says. A missing model also does
               // nothing. Both cases skip the call-log link below because isDuplicate is true.
               if(linkedIdModel.getState() != 2 && linkedIdModel.getState() != 3){
                  // Only a lone entry whose callId is -1 is patched. Example: the entry was
                  // created from a push with -1 and the invite brings callId 7, so the entry
                  // becomes 7 and later lookups by id find it.
                  if (CollectionUtils.isNotEmpty(calls) && calls.size() == 1 && calls.getFirst().getCallId() == -1) { //推送先到，invite晚到的处理
                     Logger.log("推送先到invite晚到的处理");
                     InCallModel firstCall = calls.getFirst();
                     firstCall.setCallId(callId);
                     Logger.log("call state=" + linkedIdModel.getState() );
                     // 1 when the stored video status ordinal is above Voice's, otherwise 0; the
                     // same value is passed to answer and stored back below.
                     int callMode = firstCall.getVideoStatus() > CallMode.Voice.ordinal() ? 1 : 0;
                     if (linkedIdModel.getState() == 1) { //自动接听
                        Logger.log("invite 自动接听");
                        // With a foreground activity the permission-aware answer is used. Without
                        // one, the call is answered only if permissions are already held;
                        // otherwise it stays as it is.
                        if (App.getInstance().getActivity() != null) {
                           CallManager.getInstance().answerCallWithPermission(callId, callMode);
                        } else {
                           if(CallManager.getInstance().hasCallPermissions(callMode)) {
                              CallManager.getInstance().answerCall(firstCall, callMode, callId);
                           }
                        }
                     } else {
                        Logger.log("invite 不做处理");
                        firstCall.setCallState(3);
                        firstCall.setVideoStatus(callMode);
                        // "auto" preview starts the door preview at once, even though the call is
                        // not answered.
                        if(Objects.equals(firstCall.getPreviewStatus(),"auto")){
                           AppSdk3.doorPreview(callId);
                        }
                     }
                  }
               }else{
                  Logger.log("已被拒接或者挂断，不做处理");
               }
            }
         } else if (isCallWaitingState(calls)) {
            Logger.log("callWaiting");
            // A paging barge during an accepted call: the new call goes to the front, the old one
            // is held, and the new one is answered at once. The early return means no call-log id
            // is attached to it.
            if (broadcast == 1 && AutoAnswerConfig.getInstance().isPagingAutoAnswer()) {
               InCallModel firstCall = calls.getFirst();
               InCallModel call = new InCallModel(callId, callerName, number, calleeNumber);
               int callMode = (isVideo ? CallMode.VideoRing : CallMode.Voice).ordinal();
               call.setVideoStatus(callMode);
               call.setCompany(company);
               call.setObject(object);
               call.setSipCallId(inviteInfo.getSipCallId());

               if (CallManager.getInstance().isCallKitBound()){//如果bind了
                  CallKitManager.reportIncomingCall(number);
               }
               call.setCallState(3);
               call.setPreviewStatus(previewStatus);
               calls.addFirst(call);

               // "manual" is cleared on the held call before holdCall runs.
               if(Objects.equals(firstCall.getPreviewStatus(),"manual")){
                  firstCall.setPreviewStatus("");
               }
               CallManager.getInstance().holdCall(firstCall);

               CallManager.getInstance().autoAnswerCall(call,callId);
               if (CallManager.getInstance().getSwitchFlipStatus() != null) {
                  CallManager.getInstance().sendCallFlip(call, false);
               }

               Logger.log("Paging/Intercom Barge自动接听");
               return;
            }
            // Plain waiting path: the new call is appended at the end, so the getLast check below
            // finds it.
            FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_waiting_call",null);
            InCallModel call = new InCallModel(callId, callerName, number, calleeNumber);
            if (broadcast == 1) {
               call.setInBroadcast(true);
            }
            int callMode = (isVideo ? CallMode.VideoRing : CallMode.Voice).ordinal();
            call.setVideoStatus(callMode);
            call.setCompany(company);
            call.setObject(object);
            call.setSipCallId(inviteInfo.getSipCallId());

            if (CallManager.getInstance().isCallKitBound()){//如果bind了
               CallKitManager.reportIncomingCall(number);
            }
            call.setCallState(3);
            call.setPreviewStatus(previewStatus);
            if(Objects.equals(previewStatus,"auto")){
               AppSdk3.doorPreview(callId);
            }
            calls.add(call);
            // Delayed auto-answer applies only to non-broadcast calls with a positive delay; with
            // a delay of 0 the waiting call keeps ringing until acted on.
            if (broadcast != 1 && AutoAnswerConfig.getInstance().isNormalAutoAnswer() && AutoAnswerConfig.getInstance().getAutoAnswerDelay() > 0) {
               new Thread(() -> autoAnswerWaiting(callId)).start();
            }
            CallWaitingEvent callWaitingEvent = new CallWaitingEvent();
            EventBus.getDefault().post(callWaitingEvent);
            CallToneManager.getInstance().playTone(103);
            CallManager.getInstance().setSwitchPending(true);
            // When the float window is showing, its flag is cleared and the call activity is
            // reopened so the waiting call can be seen. Message 1009 is then posted to
            // AppSdk.handler.
            if(FloatWindowHelper.getInstance().isFloatWindowShowing()){
               FloatWindowHelper.getInstance().setFloatWindowShowing(false);
               CallManager.getInstance().startCallActivity(App.getInstance().getAppContext(),null);
               AppSdk.handler.sendEmptyMessage(1009);
            }

         } else {
            // Any tone is stopped first. addNewCall either rings or rejects busy, depending on
            // whether the list is empty.
            CallToneManager.getInstance().stopTone();
            addNewCall(context, number, callerName, callId, calleeNumber, broadcast, calls, linkedId, callType, timestamp, company,object,inviteInfo.getSipCallId(),isVideo,previewStatus);
         }
         // 将通话记录ID关联到最新的来电
         if (!isDuplicate && cdrId > -1) {
            // The callId match and the empty-cdrId test keep the row from being attached to an
            // older call, for example when addNewCall rejected this invite as busy and the last
            // entry belongs to another call.
            InCallModel call = CallManager.getInstance().getCalls().getLast();
            if (call != null && call.getCallId() == callId && TextUtils.isEmpty(call.getCdrId())) {
               call.setCdrId("" + cdrId);
            }
         }

      }

   }

   /**
    * Rings only when no call is listed; with any existing call, the invite is rejected through
    * answerBusyCall. The model is added to the list before the incoming activity starts, so the
    * activity can find it.
    */
   private void addNewCall(Context context, String number, String callerName, int callId, String calleeNumber,
                           int broadcast, LinkedList<InCallModel> calls, String linkedId, int callType, long timestamp,
                           String company,Object object,String sipCallId,boolean isVideo,String previewStatus) {
      if (calls.isEmpty()) {
         if (CallManager.getInstance().isCallKitBound()){//如果bind了
            CallKitManager.reportIncomingCall(number);
         }
         CallToneManager.getInstance().playTone(101);
         // Message 1002 carries the context to AppSdk.handler before the call model is built.
         Message message = new Message();
         message.what = 1002;
         message.obj = context;
         AppSdk.handler.sendMessage(message);

         InCallModel call = new InCallModel(callId, callerName, number, calleeNumber);
         call.setCallState(3);
         call.setIncomeTime(System.currentTimeMillis());
         call.setLinkedId(linkedId);
         call.setCallType(callType);
         call.setStartTimestamp(timestamp);
         call.setCompany(company);
         call.setObject(object);
         call.setSipCallId(sipCallId);
         call.setPreviewStatus(previewStatus);
         if(Objects.equals(previewStatus,"auto")){
            AppSdk3.doorPreview(callId);
         }
         int callMode = (isVideo ? CallMode.VideoRing : CallMode.Voice).ordinal();

         call.setVideoStatus(callMode);
         calls.add(call);

         CallManager.getInstance().startIncomingCallActivity(context);
         // A broadcast is auto-answered at once, but only if broadcast auto-answer is on and voice
         // permission is held. A normal call goes to a thread that waits out the configured delay.
         if (broadcast == 1) {
            call.setInBroadcast(true);
            if (AutoAnswerConfig.getInstance().isBroadcastAutoAnswer() && CallManager.getInstance().hasCallPermissions(CallMode.Voice.ordinal())) {
               CallManager.getInstance().autoAnswerCall(call, callId);
            }
         } else if (AutoAnswerConfig.getInstance().isNormalAutoAnswer() && CallManager.getInstance().hasCallPermissions(CallMode.Voice.ordinal())) {
            Logger.log("Normal Call");
            new Thread(() -> autoAnswerAfterDelay(call, callId)).start();
         }
      } else {
         CallManager.getInstance().answerBusyCall(callId, context);
      }
   }

   /**
    * Needs a non-empty local extension number and caller number; otherwise it returns -1 without
    * writing.
    */
   private long insertNoAnswerCdr(String number, String linkedId,String name) {
      long cdrId = -1;
      if (!TextUtils.isEmpty(ExtensionManager.getInstance().getExtensionNumber()) && !TextUtils.isEmpty(number)) {
         String local_number = ExtensionManager.getInstance().getExtensionNumber();
         // The time is stored in seconds as a string; 12345678 ms becomes "12345".
         CdrModel cdrModel = CallLogManager.getInstance().insertCdr(linkedId, local_number, number, "0", "noanswer", (System.currentTimeMillis() / 1000) + "", "local", "no",name);
         if (cdrModel != null) {
            CallLogManager.getInstance().insertOrReplaceCdr(cdrModel);
            cdrId = cdrModel.getId();
         }
      }
      return cdrId;
   }

   /**
    * Call waiting needs the feature on and exactly one listed call, accepted and not a conference
    * (empty confId). It also needs no transfer and no multi-party call in progress.
    */
   private boolean isCallWaitingState(LinkedList<InCallModel> calls) {
      return AutoAnswerConfig.getInstance().isCallWaitingEnabled()
              && CollectionUtils.isNotEmpty(calls)
              && calls.size() == 1
              && TextUtils.isEmpty(calls.getFirst().getConfId())
              && calls.getFirst().isAccept()
              && !CallManager.getInstance().isTransferring()
              && !CallManager.getInstance().isMultiParty();
   }

   /**
    * Counts down the configured seconds and stops early if the call gets accepted. Example: with a
    * delay of 3 it checks at 0, 1 and 2 s and answers after the third sleep. With a delay of 0 or
    * less it answers at once. An interrupt is only printed, so it does not cancel the countdown.
    */
   private static void autoAnswerAfterDelay(InCallModel call, int callId) {
      int autoAnswerDelay = AutoAnswerConfig.getInstance().getAutoAnswerDelay();
      while (autoAnswerDelay > 0) {
         if (call.isAccept()) {
            return;
         }
         autoAnswerDelay--;
         try {
            Thread.sleep(1000); // 暂停一秒钟
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
      Logger.log("Normal Call auto answer");
      CallManager.getInstance().autoAnswerCall(call, callId);
   }

   /**
    * The call is looked up once at the start, so a null result cancels the wait. After the
    * countdown it answers only if this call is then the sole listed call and still not accepted.
    * Example: if the first call hangs up during a 5 s delay, the list shrinks to 1 and the waiting
    * call is answered. If both calls remain, nothing happens.
    */
   private static void autoAnswerWaiting(int callId) {
      int autoAnswerDelay = AutoAnswerConfig.getInstance().getAutoAnswerDelay();
      InCallModel call = CallManager.getInstance().getCallById(callId);
      while (autoAnswerDelay > 0) {
         if (call == null || call.isAccept()) {
            Logger.log("callWaiting cancel auto answer");
            return;
         }
         autoAnswerDelay--;
         try {
            Thread.sleep(1000); // 暂停一秒钟
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
      LinkedList<InCallModel> inCallModels = CallManager.getInstance().getCalls();
      if (CollectionUtils.isNotEmpty(inCallModels) && inCallModels.size() == 1 && call != null && !call.isAccept()) {
         Logger.log("callWaiting to single call auto answer");
         CallManager.getInstance().autoAnswerCall(call, callId);
      }
   }
}
