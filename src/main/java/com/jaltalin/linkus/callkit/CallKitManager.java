package com.jaltalin.linkus.callkit;

import android.content.Context;

import com.jaltalin.linkus.callkit.telecom.CallKitBridge;

/**
 * Start-up and incoming-call side of CallKit: App turns it on at start when the user enabled it,
 * and the invite handler shows each new incoming call to telecom.
 */
public final class CallKitManager {

    private CallKitManager() {
    }

    /** Registers the app's phone account (see CallKitHelper.enable). */
    public static void init(Context context) {
        CallKitHelper.enable(context);
    }

    public static void reportIncomingCall(String number) {
        CallKitBridge.reportIncomingCall(number);
    }
}
