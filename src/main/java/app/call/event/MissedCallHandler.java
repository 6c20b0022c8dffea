/*
 * Handles a missed or unanswered call event. For a regular call (callee set and not "Conference",
 * caller-number field set), it first ends any tracked call matching that field and the start time.
 * It then either deletes the call-log entry or inserts a "noanswer" record. The caller-number
 * field serves as the linked id in every LinkedIdManager and CallLogManager lookup. When the app
 * is in the background or the screen is locked, it may post a missed-call notification, at most
 * once per linked id.
 */
package app.call.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.callkit.telecom.CallKitBridge;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LinkedIdModel;

import app.manager.AppManager;

import org.greenrobot.eventbus.EventBus;

import app.call.CallManager;
import app.call.LinkedIdManager;
import app.call.LoginManager;

import app.conference.IncomingCallModel;

import app.brand.CallToneManager;

import app.extension.sync.ExtensionManager;

import java.util.LinkedList;

import event.CallStatusEvent;

import app.calllog.CallLogManager;

import log.Logger;

import app.push.NotificationHelper;

public class MissedCallHandler implements CallStateHandler<IncomingCallModel> {
    /**
     * Returns false when no linked-id record exists for this id and timestamp, or when its state
     * is 2. Otherwise it returns true only when callName is exactly "yes". Example: state 1 with
     * "yes" gives true; state 1 with "no" gives false.
     */
    private static boolean shouldDeleteCdr(String linkedId, long startTimeStamp, String callName) {
        LinkedIdModel linkedIdModel = LinkedIdManager.getInstance().findByLinkedIdAndTimestamp(linkedId, startTimeStamp);

        Logger.info("isDeleteCdr linkedIdModel:%s", JSON.toJSONString(linkedIdModel));
        if (linkedIdModel == null || 2 == linkedIdModel.getState()) {
            return false;
        }

        if ("yes".equals(callName)) {
            return true;
        }

        return false;
    }

    /**
     * The call must have a non-empty linked id equal to the given one. It must also either have no
     * start timestamp (0) or have the same one. Example: a call stamped 0 matches any event time,
     * one stamped 500 matches only 500, and a negative stamp never matches.
     */
    private static boolean isCallFinished(InCallModel inCall, String linkedId, long startTimeStamp) {
        Logger.info("isFinishCall " + inCall + ";linkedId=" + linkedId + ";startTimeStamp=" + startTimeStamp);
        return !TextUtils.isEmpty(inCall.getLinkedId()) && inCall.getLinkedId().equals(linkedId) && (inCall.getStartTimestamp() == 0 || (inCall.getStartTimestamp() > 0 && (inCall.getStartTimestamp() == startTimeStamp)));
    }

    /**
     * An empty linked id always shows. With no record it shows and stores nothing. With a record
     * it shows only when the notification status and state are both 0; it then sets the status to
     * 1 and saves it, so later calls for the same id return false.
     */
    private static boolean shouldShowMissedCallNotification(String linkedId) {
        if (TextUtils.isEmpty(linkedId)) {
            return true;
        }

        LinkedIdModel linkedIdModel = LinkedIdManager.getInstance().findByLinkedId(linkedId);
        boolean isShowNotification = linkedIdModel == null || (linkedIdModel.getNoticationStatus() == 0 && linkedIdModel.getState() == 0);

        Logger.info("isShowMissCall isShowNotification=%b", isShowNotification);
        if (isShowNotification && linkedIdModel != null) {
            linkedIdModel.setNoticationStatus(1);
            LinkedIdManager.getInstance().updateLinkedId(linkedIdModel);
        }
        return isShowNotification;
    }

    @Override
    public void handle(IncomingCallModel incomingCallModel) {
        LinkedList<InCallModel> inCallModelList;
        String to = incomingCallModel.getCalleeNumber();
        String linkedLabel = incomingCallModel.getExtra();
        String from = incomingCallModel.getCallerNumber();
        long timestamp = incomingCallModel.getStartTime();
        Context context = incomingCallModel.getContext();
        String autoAnswer = incomingCallModel.getCallName();
        int callId = incomingCallModel.getCallId();
        int pushDontPop = incomingCallModel.getCallType();

        // Conference misses skip the teardown and call-log steps but still reach the notification
        // step.
        if (!TextUtils.isEmpty(to) && !"Conference".equals(to)
                && !TextUtils.isEmpty(from)) {
            if (LinkedIdManager.getInstance().isDuplicate(from, timestamp)) {
                inCallModelList = CallManager.getInstance().getCalls();
                if (CollectionUtils.isNotEmpty(inCallModelList)) {

                    // Iterates over a copy so that removeCall, which receives the live list, can
                    // change it without disturbing the loop.
                    for (InCallModel inCallModel : new LinkedList<>(inCallModelList)) {
                        if (isCallFinished(inCallModel, from, timestamp)) {
                            // Ids above -1 go through the call layer: state 5 is hung up, and any
                            // other state is answered busy. Lower ids are only local: they are
                            // removed, announced with status 200 on EventBus, and their tone and
                            // call screen are stopped.
                            if (inCallModel.getCallId() > -1) {
                                if (inCallModel.getCallState() == 5) {
                                    CallManager.getInstance().hangUpCall(inCallModel.getCallId(), context);
                                } else {
                                    CallManager.getInstance().answerBusyForException(inCallModel.getCallId(), context);
                                }
                            } else {
                                CallManager.getInstance().removeCall(inCallModel.getCallId(), inCallModelList);
                                CallStatusEvent cse = new CallStatusEvent(200, inCallModel.getCallState(),
                                        inCallModel.getCallId(), inCallModel.isCallOut(),
                                        inCallModel.getCallNumber());
                                EventBus.getDefault().post(cse);
                                CallToneManager.getInstance().stopTone();
                                CallManager.getInstance().finishCallActivity();
                            }
                            if (CallManager.getInstance().isCallKitBound()) {
                                // A conference call is identified by its conf admin, the value
                                // ConferenceCallHandler reported as incoming.
                                String callKitId = TextUtils.isEmpty(inCallModel.getConfId()) ?
                                        inCallModel.getCallNumber() : inCallModel.getConfAdmin();
                                CallKitBridge.reportCallEnded(callKitId, 0);
                            }
                        }
                    }
                }
            }

            if (shouldDeleteCdr(from, timestamp, autoAnswer)) {
                String cdrId = CallLogManager.getInstance().getIdByLinkedId(from);
                // Deletion happens only against servers older than API 16; on newer servers the
                // entry stays.
                if (!LoginManager.getInstance().isApiVersion16OrLater()) {
                    CallLogManager.getInstance().deleteCallLogs(cdrId);
                }

            } else {
                // Long.decode parses the text before the first '.', so "1699999999.42" gives
                // 1699999999. A leading "0" or "0x" switches to octal or hex, and non-numeric text
                // throws NumberFormatException.
                long dtmf = Long.decode(from.split("\\.")[0]);
                String timeStamp = ExtensionManager.getInstance().getExtensionNumber();
                // With no extension number nothing is inserted, and a null from insertCdr is
                // skipped too.
                if (!TextUtils.isEmpty(timeStamp)) {
                    CdrModel cdrModel = CallLogManager.getInstance().insertCdr(from, timeStamp, to,
                            "0", "noanswer", dtmf + "", "server", "no", "");
                    if (cdrModel != null) {
                        CallLogManager.getInstance().insertOrReplaceCdr(cdrModel);
                    }
                }
            }
        }

        if (!ScreenUtils.isAppForeground(context, App.getInstance().isNetworkReady()) || ScreenUtils.isScreenLocked(context)) {
            if ("Conference".equals(to)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            Logger.info("MissCallState pushDontPop=%d", pushDontPop);
            //pushDontPop为1 不显示关闭app时需要弹的窗口
            if (pushDontPop != 1 && shouldShowMissedCallNotification(from) && AppManager.isPassThroughNotify()) {
                Logger.info("MissCallState missCallNotification");
                try {
                    // The sleep blocks the calling thread, and an interrupt is rethrown as
                    // RuntimeException.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                NotificationHelper notificationHelper = new NotificationHelper();

                // The (int) cast keeps only the low 32 bits of the start time.
                notificationHelper.notifyMissedCall(context, "Missed Call", to, linkedLabel, callId, (int) timestamp);
            }
        }

        if (!TextUtils.isEmpty(from) && callId == 0) {
            CallLogManager.getInstance().updateCdrByLinkedId(from);
        }
        if (incomingCallModel.isAnswered()) {
            // FLAG_ACTIVITY_NEW_TASK lets this start work when context is not an Activity.
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", "Missed Call");
            context.startActivity(intent);
        }
    }

}
