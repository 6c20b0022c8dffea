// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: status-bar notification settings (the activity a notification opens).
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    /** Activity a message notification opens; null means the app's launcher activity. */
    public Class<? extends Activity> notificationEntrance;
}
