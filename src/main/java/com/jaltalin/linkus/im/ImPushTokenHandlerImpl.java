package com.jaltalin.linkus.im;

import android.text.TextUtils;

import com.jaltalin.linkus.libs.utils.SpUtils;
import com.netease.nimlib.sdk.mixpush.ManuallyProvidePushTokenCallback;

/**
 * Hands the IM SDK the app's own push token (the one the push service gave the app and
 * AppManager saved), so IM pushes come through the app's push channel.
 */
public class ImPushTokenHandlerImpl implements ManuallyProvidePushTokenCallback {

    /** The saved push token, or null when the app has none yet. */
    @Override
    public String getPushToken() {
        String token = SpUtils.getString("sp_push_token", "");
        return TextUtils.isEmpty(token) ? null : token;
    }
}
