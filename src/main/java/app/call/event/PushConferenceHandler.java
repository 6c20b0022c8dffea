/*
 * Handles a push announcing a conference invitation, following the push call flow with a lighter
 * model. It drops the push while calling is blocked or a call exists, and checks for a repeat with
 * a zero timestamp. For a new push it stops the ringtone, clears CallKit, plays tone 101, posts
 * message 1002, adds an InCallModel in state 3 and opens the call screen with the pop-up flag set.
 * A repeat either reopens the call screen or brings up WelcomeActivity.
 */
package app.call.event;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import app.brand.CallToneManager;
import app.call.CallManager;
import app.call.LinkedIdManager;
import app.conference.PushNewConferenceModel;

import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.callkit.CallKitHelper;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.InCallModel;

import log.Logger;

public class PushConferenceHandler implements CallStateHandler<PushNewConferenceModel> {
    @Override
    public void handle(PushNewConferenceModel model) {
        Logger.info("PushNewConferenceState %s", model.toString());
        Context context = model.getContext();
        String linkedId = model.getLinkedId();
        long startTimestamp = model.getStartTimestamp();
        int callType = model.getCallType();
        // The duplicate check always passes 0 as the timestamp, although the model's own timestamp
        // is stored on the call.
        boolean isDuplicate = LinkedIdManager.getInstance().isDuplicate(linkedId, 0);
        // This check runs before the duplicate branch, so repeats are also ignored while a call
        // exists.
        if (CallManager.getInstance().isMultiCallingBlocked() || CallManager.getInstance().hasCalls()) {
            Logger.info("PushNewConferenceState isInSystemCall or isInCall");
            return;
        }

        if (!isDuplicate) {
            CallToneManager.getInstance().stopRingtone();
            if (CallManager.getInstance().isCallKitBound()) {
                // The admin value keys both the CallKit entry and the new call model.
                CallKitHelper.dismissCallKit(model.getAdmin());
            }
            CallToneManager.getInstance().playTone(101);

            Message message = new Message();
            message.what = 1002;
            message.obj = context;
            AppSdk.handler.sendMessage(message);
            InCallModel inCallModel = new InCallModel(-1, model.getAdmin());
            // A non-empty confId makes SipCallStateHandler use the conference admin for CallKit
            // and skip the auto-answer tone.
            inCallModel.setConfId("PushConference");
            inCallModel.setCallState(3);
            inCallModel.setLinkedId(linkedId);
            inCallModel.setCallType(callType);
            inCallModel.setStartTimestamp(startTimestamp);
            CallManager.getInstance().getCalls().add(inCallModel);
            CallManager.getInstance().jumpToCallActivity(context, true);
            Logger.info("PushNewConferenceState jump2CallActivity not Duplicate");
        } else {
            // The notify type is passed where the push call handler passes the ring-timeout value.
            if (CallManager.getInstance().isUnmatchedFlip(model.getNotifyType(), linkedId)) {
                CallManager.getInstance().jumpToCallActivity(context, true);
                Logger.info("PushNewConferenceState jump2CallActivity");
            } else {
                Logger.info("PushNewConferenceState is Duplicate");
                // Unlike push calls, there is no pass-through or push-source check before
                // WelcomeActivity opens.
                Intent intent1 = new Intent(context, WelcomeActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        }
    }
}
