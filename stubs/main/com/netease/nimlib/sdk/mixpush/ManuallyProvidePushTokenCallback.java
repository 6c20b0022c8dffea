// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the app hands the SDK its own push token.
package com.netease.nimlib.sdk.mixpush;

public interface ManuallyProvidePushTokenCallback {
    /** The app's current push token (null if none). */
    String getPushToken();
}
