package com.jaltalin.linkus.im.impl.preference;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's IM notification settings.
 */
public final class UserPreferences {

    private UserPreferences() {
    }

    /**
     * How IM notifications open the app. No entrance activity is set, so a notification (and an
     * IM push, see PushHandler) opens the launcher activity, which routes the message's session
     * from the "com.netease.nim.EXTRA.NOTIFY_CONTENT" extra.
     */
    public static StatusBarNotificationConfig getStatusConfig(Context context) {
        return new StatusBarNotificationConfig();
    }
}
