package com.jaltalin.linkus.libs.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cloud.aioc.defaultdialer.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's notification channels and notifications: calls (incoming and ongoing), missed calls,
 * voicemail, login problems and messages.
 */
public final class NotificationUtils {

    private static final String CHANNEL_FOREGROUND = "foreground";
    private static final String CHANNEL_INCOMING_CALL = "com.jaltalin.linkus.incoming_call";
    private static final String CHANNEL_IN_CALL = "com.jaltalin.linkus.in_call";
    private static final String CHANNEL_MISSED_CALL = "com.jaltalin.linkus.miss_call";
    private static final String CHANNEL_VOICEMAIL = "com.jaltalin.linkus.voice_mail";
    private static final String CHANNEL_LOGIN = "com.jaltalin.linkus.re_user_login";
    private static final String CHANNEL_MESSAGE = "com.jaltalin.linkus.push_message";

    /** Kinds of {@link #showPushNotification}, as the callers pass them. */
    private static final int TYPE_MISSED_CALL = 4;
    private static final int TYPE_VOICEMAIL = 5;
    private static final int TYPE_LOGIN = 6;
    private static final int TYPE_MESSAGE = 8;

    /** Ids handed out by {@link #nextNotificationId}; the fixed ids in use are all below. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    private NotificationUtils() {
    }

    /**
     * Creates (or renames, after a language change) the app's channels. Does nothing before
     * Android 8.0.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(channel(context, CHANNEL_FOREGROUND,
                R.string.notify_channel_foreground, NotificationManager.IMPORTANCE_LOW, false));
        // The ringtone is played by the app itself, so the channel stays silent.
        manager.createNotificationChannel(channel(context, CHANNEL_INCOMING_CALL,
                R.string.notify_channel_incoming_call, NotificationManager.IMPORTANCE_HIGH, false));
        manager.createNotificationChannel(channel(context, CHANNEL_IN_CALL,
                R.string.notify_channel_in_call, NotificationManager.IMPORTANCE_LOW, false));
        manager.createNotificationChannel(channel(context, CHANNEL_MISSED_CALL,
                R.string.notify_channel_missed_call, NotificationManager.IMPORTANCE_HIGH, true));
        manager.createNotificationChannel(channel(context, CHANNEL_VOICEMAIL,
                R.string.notify_channel_voicemail, NotificationManager.IMPORTANCE_DEFAULT, true));
        manager.createNotificationChannel(channel(context, CHANNEL_LOGIN,
                R.string.notify_channel_login, NotificationManager.IMPORTANCE_HIGH, true));
        manager.createNotificationChannel(channel(context, CHANNEL_MESSAGE,
                R.string.notify_channel_message, NotificationManager.IMPORTANCE_HIGH, true));
    }

    /**
     * A new id for a notification that must not replace an earlier one.
     */
    public static int nextNotificationId() {
        return NEXT_ID.getAndIncrement();
    }

    /**
     * Posts a notification that opens pendingIntent when tapped and then goes away.
     *
     * @param id        the notification's id; posting again with it replaces the notification
     * @param channelId one of the app's channels
     * @param type      what it is about: 4 missed call, 5 voicemail, 6 login, 8 message
     */
    public static void showPushNotification(Context context, PendingIntent pendingIntent, int id, String title,
                                            String text, String channelId, int type) {
        ensureChannel(context, channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon(context))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        switch (type) {
            case TYPE_MISSED_CALL:
                builder.setCategory(NotificationCompat.CATEGORY_MISSED_CALL).setPriority(NotificationCompat.PRIORITY_HIGH);
                break;
            case TYPE_VOICEMAIL:
                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE).setPriority(NotificationCompat.PRIORITY_DEFAULT);
                break;
            case TYPE_LOGIN:
                builder.setCategory(NotificationCompat.CATEGORY_ERROR).setPriority(NotificationCompat.PRIORITY_HIGH);
                break;
            case TYPE_MESSAGE:
                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE).setPriority(NotificationCompat.PRIORITY_HIGH);
                break;
            default:
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                break;
        }
        notify(context, id, builder.build());
    }

    /**
     * The notification of the microphone service that keeps a call alive in the background.
     */
    public static Notification buildCallNotification(Context context, PendingIntent pendingIntent, String contentText) {
        ensureChannel(context, CHANNEL_IN_CALL);
        return new NotificationCompat.Builder(context, CHANNEL_IN_CALL)
                .setSmallIcon(smallIcon(context))
                .setContentTitle(appName(context))
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * Posts the call notification that leads back to the call screen.
     *
     * @param showNotification true for a call that the user must see now (an incoming call while
     *                         the call screen cannot open): a heads-up notification that may open
     *                         full screen; false for the quiet notification of a call going on in
     *                         the background
     */
    public static void showIncomingCallNotification(Context context, PendingIntent pendingIntent, String title,
                                                    String message, boolean showNotification, int id) {
        String channelId = showNotification ? CHANNEL_INCOMING_CALL : CHANNEL_IN_CALL;
        ensureChannel(context, channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon(context))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(!showNotification);
        if (showNotification) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
                    .setFullScreenIntent(pendingIntent, true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        }
        notify(context, id, builder.build());
    }

    /**
     * Removes the notification with this id.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    /**
     * Removes all of the app's notifications (a foreground service keeps its own).
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    private static void notify(Context context, int id, Notification notification) {
        try {
            NotificationManagerCompat.from(context).notify(id, notification);
        } catch (SecurityException e) {
            // Android 13+ without the notification permission: nothing is shown.
        }
    }

    private static void ensureChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            createNotificationChannels(context);
        }
    }

    private static NotificationChannel channel(Context context, String id, int nameRes, int importance, boolean sound) {
        NotificationChannel channel = new NotificationChannel(id, context.getString(nameRes), importance);
        if (!sound) {
            channel.setSound(null, null);
            channel.enableVibration(false);
        }
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        return channel;
    }

    private static int smallIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    private static CharSequence appName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info);
    }
}
