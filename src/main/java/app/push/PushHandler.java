/*
 * Routes incoming push payloads to chat screens, logout handling, message notifications or call
 * processing. handleIm turns a JSON IM payload into one empty session message and opens the
 * entrance activity with it. handlePush drops pushes whose non-empty sn differs from the active
 * account's, then runs the logout check. It then sends pushes with a conversation id to the
 * message path, and sends the rest to the call path once login data exists. The call path
 * re-registers SIP, decides from linkedId timing and the current calls whether to raise a call or
 * conference, and queues missed-call work. Call, conference and missed-call work runs as
 * FutureTasks on TaskPoolManager, and each task calls removeCallTask in a finally block.
 */
package app.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.impl.preference.UserPreferences;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.AppInfoUtil;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PrefsUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.message.MessageActivity;
import com.jaltalin.linkus.model.AccountModel;

import app.call.AccountManager;
import app.call.CallManager;
import app.call.LinkedIdManager;
import app.call.LoginManager;
import app.call.LogoutManager;
import app.call.event.MissedCallHandler;
import app.call.event.PushCallHandler;
import app.call.event.PushConferenceHandler;
import app.callnumber.CallNumberHelper;
import app.conference.CallInfoModel;
import app.conference.IncomingCallModel;
import app.conference.PushNewConferenceModel;
import app.manager.AppManager;
import app.manager.ErrorReporter;
import app.task.TaskPoolManager;

import log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;

public class PushHandler {

    /**
     * Returns the activity named by the status-bar notification config when one is set, otherwise
     * the package's launcher activity.
     */
    private ComponentName getEntranceComponent(Context context) {
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig(context);
        ComponentName component;
        if (config.notificationEntrance != null) {
            component = new ComponentName(context, config.notificationEntrance); // locate the custom activity
        } else {
            component = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(); // the app's launcher activity
        }
        return component;
    }


    public void handleIm(Context context, String remote) {
        if (!TextUtils.isEmpty(remote)) {
            try {
                // Expects an object with a string sessionID and an integer type. A payload missing
                // either opens nothing, and malformed JSON is only logged.
                JSONObject jsonObject = JSON.parseObject(remote);
                String sessionID = jsonObject.getString("sessionID");
                Integer type = jsonObject.getInteger("type");
                if (sessionID != null && type != null) {
                    int typeInt = type.intValue();
                    List<IMMessage> messages = new ArrayList<>();
                    IMMessage msg;
                    // Type 1 builds a P2P session message; any other value, including 0, is
                    // treated as a team session.
                    if (typeInt == 1) {
                        msg = MessageBuilder.createEmptyMessage(sessionID, SessionTypeEnum.P2P, 0);
                    } else {
                        msg = MessageBuilder.createEmptyMessage(sessionID, SessionTypeEnum.Team, 0);
                    }

                    messages.add(msg);

                    Intent intent = new Intent();
                    intent.setComponent(getEntranceComponent(context));
                    // setFlags replaces all flags, so it must come before addFlags or NEW_TASK
                    // would be lost. NEW_TASK is needed to start an activity from a non-activity
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The cast is needed because putExtra takes a Serializable here; the ArrayList
                    // satisfies it at runtime.
                    intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) messages);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                Logger.error(e, "handlerIM");
            }

        }
    }

    /**
     * 处理我们自己的push：来电、未接、Voice mail、文本消息
     */

    public void handlePush(Context context, PushMessage pushMessage) {
        // Only logs when more than 500 file descriptors are open; handling continues either way.
        if (AppInfoUtil.getFdCount() > 500) {
            Logger.warn(new RuntimeException("FDCounts error"), "fd too large");
            Logger.info(AppInfoUtil.getFdInfo());
        }
        Logger.info("handlerPush   " + pushMessage.toString());
        AccountModel lastAccount = AccountManager.getInstance().getActiveAccount();
        Logger.info("handlerPush   lastAccount == "+ lastAccount);
        final String sn = pushMessage.getSn();
        // The push is dropped only when all three hold: there is an active account, sn is
        // non-empty, and sn differs from the account's sn code. With no active account or an empty
        // sn, the push goes on.
        if(lastAccount != null && !TextUtils.isEmpty(sn) && !Objects.equals(lastAccount.getSnCode(), sn)) {
            Logger.info("handlerPush   ServerUniqueMark == "+ lastAccount.getSnCode() + ", sn== "+ sn);
            return;
        }
        // Runs for every push that passed the sn check, before the message/call split, so a logout
        // title is acted on whatever else the push carries.
        handleLoginNotice(context, pushMessage);
        // cnvId stays at its default of -1 unless the message constructor set it, so only chat
        // pushes take this branch.
        if(pushMessage.getCnvId() > -1) {
            handleMessageNotice(context, pushMessage);
        }else {
            // Call pushes stop here while LoginManager has no login result, which SIP registration
            // needs.
            if(LoginManager.getInstance().getLoginResultModel() == null) {
                Logger.info("handlerPush  登录信息为空，sip无法注册");
                return;
            }
            handleCallPush(context, pushMessage);
        }
    }

    //处理登录注销推送
    private void handleLoginNotice(Context context, PushMessage pushMessage) {
        String title = "";
        int notifyId;
        // notifyType 2 always goes on with id 4000. Other types stop here while the app is in the
        // foreground with the screen unlocked, and otherwise use id 4001.
        if(pushMessage.getNotifyType() == 2) {
            notifyId = 4000;
        }else {
            if(ScreenUtils.isAppForeground(context, true) && !ScreenUtils.isScreenLocked(context)) {
                return;
            }
            notifyId = 4001;
        }
        title = pushMessage.getTitle();

        // Each known title is swapped for its localized message and passed with the id to
        // logoutByType. Any other title, including null, leads to no logout.
        if("OtherLogin".equals(title)){
            title = context.getResources().getString(R.string.login_tip_abnormallogin);
            LogoutManager.getInstance().logoutByType(title, notifyId);
        } else if ("ModifyPassword".equals(title)) {
            title = context.getResources().getString(R.string.login_tip_passwordchanged);
            LogoutManager.getInstance().logoutByType(title, notifyId);
        } else if ("LoginChanged".equals(title)) {
            title = context.getResources().getString(R.string.login_tip_loginmode);
            LogoutManager.getInstance().logoutByType(title, notifyId);
        } else if("LoginEmailChange".equals(title)){
            title = context.getResources().getString(R.string.login_tip_username_change);
            LogoutManager.getInstance().logoutByType(title, notifyId);
        } else if("NoPermission".equals(title)){
            String appName = context.getString(com.tencent.bugly.R.string.app_name);
            // The forbidden message takes the app name twice; on a pad, an empty string fills the
            // second slot.
            if (DeviceTypeUtils.isPad()){
                title = context.getString(R.string.login_tip_forbidden, appName, "");
            }else {
                title = context.getString(R.string.login_tip_forbidden, appName, appName);
            }
            LogoutManager.getInstance().logoutByType(title, notifyId);
        }
    }

    private void handleMessageNotice(Context context, PushMessage pushMessage) {
        Logger.debug("messageNotify   " + pushMessage.toString());
        boolean appRunFront = ScreenUtils.isAppForeground(App.getInstance().getAppContext(), App.getInstance().isNetworkReady());
        // There are three outcomes. Background with notifyType 0 posts a notification. notifyType
        // 2 opens the conversation directly, foreground or not. Anything else, such as a
        // foreground app with notifyType 0, does nothing.
        if (!appRunFront && pushMessage.getNotifyType() == 0) {
            //透传文本消息
            Logger.info("messageNotify   透传消息");
            String text = pushMessage.getText();
            // The transfer text replaces the plain text only when transferFrom and extra are both
            // non-empty and extra is "1" or "6". Each value picks its own string resource, filled
            // with from and to.
            if(!TextUtils.isEmpty(pushMessage.getTransferFrom()) && !TextUtils.isEmpty(pushMessage.getExtra())) {
                if(Objects.equals(pushMessage.getExtra(),"1")) {
                    text = context.getString(R.string.message_transfer, pushMessage.getTransferFrom(), pushMessage.getTransferTo());
                }else if(Objects.equals(pushMessage.getExtra(),"6")) {
                    text = context.getString(R.string.message_transfer_queue, pushMessage.getTransferFrom(), pushMessage.getTransferTo());
                }
            }
            String fileType = pushMessage.getFileType();
            // This check comes after the transfer step, so an image push shows the bracketed photo
            // label even when it was a transfer.
            if(fileType != null && fileType.contains("image")) {
                text = "[" + context.getString(R.string.im_photo) + "]";
            }
            new NotificationHelper().notifyNewMessage(context,pushMessage.getTitle(), text, pushMessage.getCnvId());
        }else if(pushMessage.getNotifyType() == 2) {
            Logger.info("messageNotify   通知栏推送");
            Intent intentMain = new Intent(context, MainActivity.class);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentMain.putExtra("from", "new message");

            Intent intentMsg = new Intent(context, MessageActivity.class);
            intentMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentMsg.putExtra("cnv_id", pushMessage.getCnvId());
            intentMsg.putExtra("name", pushMessage.getTitle());
            // startActivities puts MainActivity under MessageActivity, the same stack
            // notifyNewMessage builds for a tapped notification.
            context.startActivities(new Intent[]{intentMain, intentMsg});
        }
    }

    private void handleCallPush(Context context, PushMessage pushMessage) {
        Logger.info("收到推送进行sip注册");
        //每次收到呼叫相关推送  就注册一次sip 保证在线
        NetworkUtils.refreshNetworkState();
        AppSdk.registerSipHandler();

        String title = pushMessage.getTitle();
        String text = pushMessage.getText();
        String linkedId = pushMessage.getLinkedId();
        String callId = pushMessage.getCallId();
        String fromCaller = pushMessage.getFromCaller();
        String companyName = pushMessage.getCompanyName();
        String callerName = pushMessage.getCallerName();
        String fromCallId = pushMessage.getFromCallId();

        int type = pushMessage.getType();
        long startTimestamp = pushMessage.getStartTimestamp();
        int ringTimeout = pushMessage.getRingTimeout();
        int callType = pushMessage.getCallType();
        String deleteCdr = pushMessage.getDeleteCdr();
        int pushDontPop = pushMessage.getPushDontPop();
        String isVideo = pushMessage.getIsVideo();
        String doorPreview = pushMessage.getDoorPreview();
        // isVideo is parsed only when non-empty, so null or "" gives 0. A non-numeric value throws
        // NumberFormatException out of this method.
        int videoFlag = TextUtils.isEmpty(isVideo)? 0 : Integer.parseInt(isVideo);

        if (!TextUtils.isEmpty(linkedId)) {
            // Long.decode reads the part of linkedId before the first dot as a creation time in
            // seconds; for example, "1000.7" gives 1000. A leading 0 is read as octal, and a
            // non-numeric prefix throws.
            long createTime = Long.decode(linkedId.split("\\.")[0]);
            if (!"Missed Call".equals(text)) {
                int timeout = CallManager.getInstance().getCallTimeout(ringTimeout);
                String pushMode = PrefsUtils.getString("sp_push_mode", "");
                // The push mode handler runs only for notifyType 1 and only when the sp_push_mode
                // preference is non-empty.
                if(pushMessage.getNotifyType() == 1 && !TextUtils.isEmpty(pushMode)){
                    PushModeHandler.create(context, pushMode)
                            .handle(context);
                }

                // The call counts as live when timeout is 0, when notifyType is 2, or when
                // (createTime + timeout) × 1000 is later than now in milliseconds. For example,
                // createTime 1000 and timeout 30 give 1,030,000 ms, so any clock reading below
                // that passes.
                if (timeout == 0 || (createTime + timeout) * 1000 > System.currentTimeMillis() || pushMessage.getNotifyType() == 2) {
                    ScreenUtils.wakeUpScreen(context);
                    // A call is raised only when none is in progress, or when CallManager reports
                    // an unmatched flip for this notifyType and linkedId.
                    if(!CallManager.getInstance().hasCalls()
                            || CallManager.getInstance().isUnmatchedFlip(pushMessage.getNotifyType(), linkedId)) {

                        if (!"Conference".equals(title)) {
                            // A normal incoming call needs a non-empty call id and a pushDontPop
                            // other than 1 before its task is queued.
                            if (!TextUtils.isEmpty(callId) && pushDontPop != 1) {
                                FutureTask<Void> futureTask = new FutureTask<>(() -> pushCall(context, title, fromCaller,
                                        callId, startTimestamp, timeout, callType, companyName, videoFlag, doorPreview, pushMode, pushMessage));
                                TaskPoolManager.getInstance().submitCall(futureTask);
                            }
                        }

                        if("Conference".equals(title)) {
                            // In pass-through mode, a conference push is only recorded with
                            // LinkedIdManager and the duplicate result is ignored; otherwise a
                            // conference task is queued.
                            if(AppManager.isPassThroughNotify()) {
                                LinkedIdManager.getInstance().isDuplicate(linkedId, startTimestamp);
                            }else {
                                FutureTask<Void> futureTask = new FutureTask<>(() -> pushConference(context, callId,
                                                fromCaller, timeout, callType, pushMessage));
                                TaskPoolManager.getInstance().submitCall(futureTask);
                            }

                        }
                    }
                }
            }
        }
        // This test sits outside the linkedId block, so missed calls are handled whether or not
        // linkedId was present.
        if ("Missed Call".equals(text)) {
            FutureTask<Void> futureTask = new FutureTask<>(() -> pushMissedCall(context, type, startTimestamp,
                    linkedId, title, deleteCdr, pushDontPop, fromCaller, pushMessage));
            TaskPoolManager.getInstance().submitCall(futureTask);
        } else if ("New Voicemail".equals(title)) {
            // Only pass-through mode posts a local voicemail notification.
            if(AppManager.isPassThroughNotify()) {
                //应用不在前台或屏幕锁定时发送通知栏提示
                if (!ScreenUtils.isAppForeground(context, App.getInstance().isNetworkReady())
                        || ScreenUtils.isScreenLocked(context)) {
                    NotificationSender notificationSender = new NotificationHelper();
                    String textName;
                    if (TextUtils.isEmpty(fromCallId)) {
                        textName = callerName;
                    } else {
                        textName = CallNumberHelper.getInstance().getDisplayName(fromCallId, callerName);
                    }

                    // The pushed callerName is kept when it contains the looked-up name, so the
                    // fuller text wins. For example, callerName "Sales Desk" and a lookup result
                    // of "Sales" show "Sales Desk".
                    if (callerName != null && textName != null && callerName.contains(textName)) {
                        textName = callerName;
                    }
                    notificationSender.notifyVoicemail(context, title, textName);
                }
            }

            // notifyType 2 opens MainActivity right away, with the title as the "from" extra,
            // apart from the pass-through branch.
            if(pushMessage.getNotifyType() == 2){
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", title);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Runs on the task pool. Any failure is reported and swallowed, so the FutureTask completes
     * normally with null. removeCallTask runs in finally whether or not consume succeeded.
     */
    private static Void pushCall(Context context, String title, String fromCaller, String callId, long startTimestamp
            , int timeout, int callType, String companyName, int videoFlag, String doorPreview, String pushMode,
                                 PushMessage pushMessage) throws Exception {
        try {
            CallInfoModel model = new CallInfoModel(context, title, fromCaller, callId, startTimestamp,
                    timeout, callType, companyName, videoFlag, doorPreview, pushMode);
            model.setRingTimeout(pushMessage.getNotifyType());
            CallManager.getInstance().consume(model, new PushCallHandler());
        } catch (Exception e) {
            ErrorReporter.report(e, "pushWithCall pushCall");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }
        return null;
    }

    private static Void pushConference(Context context, String callId, String fromCaller, int timeout,
                                       int callType, PushMessage pushMessage) throws Exception {

        try {
            // Uses the same error and cleanup pattern as pushCall; the conference model receives
            // the notifyType as its last argument.
            PushNewConferenceModel model = new PushNewConferenceModel(context, callId, fromCaller,
                    timeout, callType, pushMessage.getNotifyType());
            CallManager.getInstance().consume(model, new PushConferenceHandler());
        } catch (Exception e) {
            ErrorReporter.report(e, "pushWithCall pushCall");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }
        return null;
    }

    private static Void pushMissedCall(Context context, int type, long startTimestamp, String linkedId,
                                       String title, String deleteCdr, int pushDontPop, String fromCaller,
                                       PushMessage pushMessage) throws Exception {
        try {
            IncomingCallModel model = new IncomingCallModel(context, type, startTimestamp, linkedId, title, deleteCdr,
                    pushDontPop, fromCaller);
            // The missed-call model is marked answered exactly when notifyType is 2.
            model.setAnswered(pushMessage.getNotifyType() == 2);
            CallManager.getInstance().consume(model, new MissedCallHandler());
        } catch (Exception e) {
            ErrorReporter.report(e, "pushWithCall handlerMisscall");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }
        return null;
    }

}
