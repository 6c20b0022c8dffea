/*
 * Turns a push-delivered incoming call into an in-call model, or reacts to a repeated push for a
 * call already seen. handle first asks LinkedIdManager whether the linked id and timestamp were
 * already processed. For a new push it stops any ringtone, clears a CallKit entry, plays tone 101,
 * posts message 1002, appends an InCallModel in state 3 to CallManager's shared call list, writes
 * an unanswered call-log row and opens the call screen. Auto-answer happens at once for type-3
 * calls, or on a new thread through waitAndAutoAnswer, which polls the shared model's accepted
 * flag.
 */
package app.call.event;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import app.brand.CallToneManager;
import app.call.CallManager;
import app.call.LinkedIdManager;
import app.calllog.CallLogManager;
import app.conference.CallInfoModel;
import app.conference.ContactEntry;
import app.extension.sync.ExtensionManager;
import app.manager.AppManager;

import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.callkit.CallKitHelper;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.InCallModel;

import config.AutoAnswerConfig;

import java.util.Objects;

import log.Logger;

/**
 * 处理push来电
 */
public class PushCallHandler implements CallStateHandler<CallInfoModel> {

    @Override
    public void handle(CallInfoModel callInfoModel) {
        // Several getters feed differently named locals: linkedId comes from getCallName, company
        // from getLinkedId, ringTimeOut from getAutoAnswer, pushSource from getMemberStr and
        // videoStatus from getNotifyType; the code below uses the locals as named here.
        Context context = callInfoModel.getContext();
        String linkedId = callInfoModel.getCallName();
        int ringTimeOut = callInfoModel.getAutoAnswer();
        String callerId = callInfoModel.getCallNumber();
        String callId = callInfoModel.getCallId();
        String company = callInfoModel.getLinkedId();
        String pushSource = callInfoModel.getMemberStr();
        int callType = callInfoModel.getCallType();
        // Type 3 calls, which later get the in-broadcast flag, use 0 as their timestamp for both
        // the duplicate check and the stored model.
        long startTimestamp = callType == 3 ? 0L : callInfoModel.getStartTimestamp();
        int videoStatus = callInfoModel.getNotifyType();
        String confId = callInfoModel.getConfId();

        // Decodes the part of linkedId before the first dot, e.g. "1700000000.42" gives
        // 1700000000, which is later written into the call log as text; a prefix that is not a
        // number makes Long.decode throw before any state changes.
        long instinct = Long.decode(linkedId.split("\\.")[0]);
        boolean isDuplicate = LinkedIdManager.getInstance().isDuplicate(linkedId, startTimestamp);
        Logger.info("push来电处理 isDuplicate=%b,ringTimeout时间=%d", isDuplicate, ringTimeOut);
        if (!isDuplicate) {
            // A new push is dropped silently while calling is blocked or another call exists, so
            // no tone plays and nothing is added.
            if (CallManager.getInstance().isMultiCallingBlocked() || CallManager.getInstance().hasCalls()) {
                return;
            }
            CallToneManager.getInstance().stopRingtone();
            if (CallManager.getInstance().isCallKitBound()) {
                CallKitHelper.dismissCallKit(callId);
            }
            CallToneManager.getInstance().playTone(101);

            Message message = new Message();
            message.what = 1002;
            message.obj = context;
            AppSdk.handler.sendMessage(message);
            // -1 is the same value SipCallStateHandler looks for in the pending call's getCallId()
            // before it swaps in the matched SIP call.
            InCallModel inCallModel = new InCallModel(-1, callId);
            ContactEntry contactEntry = CallManager.getInstance().getCallDisplayName(callerId, callId, company, false);
            // Falls back to the push's company text when the contact lookup returns no name.
            inCallModel.setCompany(TextUtils.isEmpty(contactEntry.getName()) ? company : contactEntry.getName());
            inCallModel.setCallName(contactEntry.getNumber());
            inCallModel.setObject(contactEntry.getData());
            // SipCallStateHandler reads state 3 as the previous state: an incoming call that ends
            // from it as the last call finishes all calls there.
            inCallModel.setCallState(3);
            inCallModel.setLinkedId(linkedId);
            inCallModel.setCallType(callType);
            inCallModel.setStartTimestamp(startTimestamp);
            inCallModel.setVideoStatus(videoStatus);
            inCallModel.setPreviewStatus(confId);
            // Added before the call-log write and the auto-answer check, so getCallCount() below
            // includes this call.
            CallManager.getInstance().getCalls().add(inCallModel);
            String currentExtension = ExtensionManager.getInstance().getExtensionNumber();
            if (!TextUtils.isEmpty(callId) && !TextUtils.isEmpty(currentExtension)) {
                // A call-log row is written only when both callId and the current extension are
                // non-empty; it starts as unanswered, and SipCallStateHandler updates it at status
                // 5.
                CdrModel cdrModel = CallLogManager.getInstance().insertCdr(linkedId, currentExtension, callId, "0", "noanswer", "" + instinct, "server", "no", callerId);
                if (cdrModel != null) {
                    CallLogManager.getInstance().insertOrReplaceCdr(cdrModel);
                    // The stored row id lets later status handling update the callee or delete the
                    // row.
                    inCallModel.setCdrId("" + cdrModel.getId());
                }
            }
            // getRingTimeout() == 2 sets the pop-up flag for jumpToCallActivity; the duplicate
            // branch passes the same value to isUnmatchedFlip instead.
            boolean isPopUpVisible = callInfoModel.getRingTimeout() == 2;
            // Auto-answer is considered only for a single call that has the permissions
            // videoStatus needs.
            if (CallManager.getInstance().getCallCount() == 1 && CallManager.getInstance()
                    .hasCallPermissions(videoStatus)) {
                if (callType == 3) {
                    // The in-broadcast flag makes SipCallStateHandler.shouldAutoAnswer apply its
                    // tone rules by call count.
                    inCallModel.setInBroadcast(true);
                    if (AutoAnswerConfig.getInstance().isBroadcastEnabled()) {
                        CallManager.getInstance().autoAnswerIncoming();
                    }
                } else {
                    if (AutoAnswerConfig.getInstance().isAutoAnswerEnabled()) {
                        InCallModel finalInCallModel = inCallModel;
                        // The wait runs on its own thread, so handle goes on to open the call
                        // screen without blocking for the configured delay.
                        new Thread(() -> waitAndAutoAnswer(finalInCallModel))
                                .start();
                    }
                }
            }
            // Every new push that passed the block check opens the call screen, whether or not
            // auto-answer was started.
            CallManager.getInstance().jumpToCallActivity(context, isPopUpVisible);
        } else {
            // A repeated push still opens the call screen with the pop-up flag when
            // isUnmatchedFlip accepts its ring-timeout value and linked id.
            if (CallManager.getInstance().isUnmatchedFlip(callInfoModel.getRingTimeout(), linkedId)) {
                CallManager.getInstance().jumpToCallActivity(context, true);
                Logger.info("push来电处理 isDuplicate=true,跳转");
            } else {
                // Otherwise nothing is shown for pass-through notifications or for pushes whose
                // source is "oppo"; every other repeat brings up WelcomeActivity.
                if (AppManager.isPassThroughNotify()) {
                    return;
                }
                if (Objects.equals(pushSource, "oppo")) {
                    return;
                }
                Logger.info("push来电处理 isDuplicate=true,不跳转");
                Intent intent1 = new Intent(context, WelcomeActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK when the context starting the activity
                // is not an Activity.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        }
    }

    /**
     * Polls the shared model once a second for up to getDelay() seconds: a delay of 3 checks
     * isAccept() three times and sleeps about three seconds, while zero or a negative delay goes
     * straight to the final check.
     */
    private static void waitAndAutoAnswer(InCallModel inCallModel) {
        Logger.info("Push Call");
        int delaySec = AutoAnswerConfig.getInstance().getDelay();
        while (delaySec > 0) {
            if (inCallModel.isAccept()) {
                return;
            }
            delaySec--;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Answers only if this call was not accepted meanwhile and CallManager still holds some
        // call; the second check looks at any call, not this one.
        if (inCallModel.isAccept() || !CallManager.getInstance().hasCalls()) {
            return;
        }
        Logger.info("Push Call auto answer");
        CallManager.getInstance().autoAnswerIncoming();
    }
}
