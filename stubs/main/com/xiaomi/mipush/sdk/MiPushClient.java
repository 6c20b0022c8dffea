// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), which no registry here serves. The callers use its renamed
// methods: I = register, C = get the registration id, o = unregister. There is no MiPush service here to register
// with, so no registration id is ever given.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private MiPushClient() {
    }

    /** Registers the app with the push service: no service answers here. */
    public static void I(Context context, String appId, String appKey) {
    }

    /** The registration id the service gave, null as none is given here. */
    public static String C(Context context) {
        return null;
    }

    /** Unregisters the app: nothing is registered here. */
    public static void o(Context context) {
    }
}
