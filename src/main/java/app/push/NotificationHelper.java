/*
 * Builds PendingIntents and posts system notifications for voicemail, login problems, new chat
 * messages and missed calls through NotificationUtils.showPushNotification. Each method picks the
 * target activity stack, the extras those activities read, a request code, a channel id and a
 * final int argument for showPushNotification. Voicemail, login and message notifications take a
 * fresh id from nextNotificationId, while missed calls use the id the caller supplies. Every
 * PendingIntent is immutable and uses FLAG_UPDATE_CURRENT, so a later notification with the same
 * request code and target refreshes the extras of the earlier one.
 */
package app.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import cloud.aioc.defaultdialer.R;

import app.callnumber.CallNumberHelper;

import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.message.MessageActivity;

import log.Logger;

public class NotificationHelper implements NotificationSender {

    @Override
    public void notifyVoicemail(Context context, String title, String text) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The title argument is not displayed. It travels as the "from" extra for MainActivity,
        // and the visible title comes from the new-voicemail string resource.
        intent.putExtra("from", title);
        // Every voicemail notification shares request code 5, so tapping an older one opens
        // MainActivity with the newest extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 5, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationUtils.showPushNotification(context, pIntent, NotificationUtils.nextNotificationId()
                , context.getResources().getString(R.string.voicemail_new_voicemail),
                text, "com.jaltalin.linkus.voice_mail", 5);
    }

    public void notifyLogin(Context context, String text) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra("msg", text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addNextIntentWithParentStack places any parent activities declared for LoginActivity
        // beneath it, so back navigation goes through them.
        stackBuilder.addNextIntentWithParentStack(intent);
        String title = context.getString(R.string.login_exception);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationUtils.showPushNotification(context, pendingIntent, NotificationUtils.nextNotificationId(),
                title, text, "com.jaltalin.linkus.re_user_login", 6);
    }


    public void notifyNewMessage(Context context, String title, String text, long cnvId) {
        // value of the "from" extra passed to MainActivity
        String FROM_MESSAGE = "new message";
        // create intents
        Intent i1 = new Intent(context, MainActivity.class);
        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i1.putExtra("from", FROM_MESSAGE);

        Intent i2 = new Intent(context, MessageActivity.class);
        i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i2.putExtra("cnv_id", cnvId);
        i2.putExtra("name", title);

        // use TaskStackBuilder to put intents into stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // MainActivity sits under MessageActivity, so leaving the conversation returns to the main
        // screen.
        stackBuilder.addNextIntent(i1);
        stackBuilder.addNextIntent(i2);

        // create pending intent
        PendingIntent pendingIntent = stackBuilder.
                getPendingIntent((int) cnvId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The PendingIntent above uses the conversation id cast to int as its request code, so
        // each conversation gets its own PendingIntent. Ids beyond int range keep only their low
        // 32 bits.
        NotificationUtils.showPushNotification(context, pendingIntent, NotificationUtils.nextNotificationId(),
                title, text, "com.jaltalin.linkus.push_message", 8);
    }

    //missed call通知
    public void notifyMissedCall(Context context, String title, String callerNumber,
                                 String linkId, int type, int notificationId) {
        if (type == 1) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", title);
            String text;
            // A "Conference" caller number shows the conference label instead of a looked-up
            // display name.
            if ("Conference".equals(callerNumber)) {
                text = context.getString(R.string.conference_conference);
            } else {
                text = CallNumberHelper.getInstance().getDisplayName(callerNumber, linkId);
            }
            PendingIntent pIntent = PendingIntent.getActivity(context, 4, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationUtils.showPushNotification(context, pIntent, notificationId,
                    context.getResources().getString(R.string.cdr_missed_call), text, "com.jaltalin.linkus.miss_call", 4);

        } else {
            // Types other than 1 post nothing and only log.
            Logger.info("missCallNotification type=" + type + " miss call 不显示");
        }
    }
}
