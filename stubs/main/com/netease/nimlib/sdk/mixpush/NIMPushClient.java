// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: registers the app's push-token provider.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.ImStore;

public final class NIMPushClient {

    private NIMPushClient() {
    }

    /** MixPushService.enable(true) asks this callback for the token. */
    public static void registerManuallyProvidePushTokenCallback(ManuallyProvidePushTokenCallback callback) {
        ImStore.setPushTokenCallback(callback);
    }
}
