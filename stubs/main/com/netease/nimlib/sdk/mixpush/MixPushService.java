// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: push on/off, do-not-disturb, and reading the IM payload of a tapped FCM notification.
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;

public interface MixPushService {
    /** Turns push on or off; turning it on takes the token from the registered provider. */
    InvocationFuture<Void> enable(boolean enable);

    /** The do-not-disturb setting (closed until set). */
    NoDisturbConfig getPushNoDisturbConfig();

    InvocationFuture<Void> setPushNoDisturbConfig(boolean open, String startTime, String stopTime);

    /** Whether the intent was started by tapping an FCM notification (has "google.message_id"). */
    boolean isFCMIntent(Intent intent);

    /** The intent's extras as a JSON object text (e.g. {"extraInfo": "..."}). */
    String parseFCMPayload(Intent intent);
}
