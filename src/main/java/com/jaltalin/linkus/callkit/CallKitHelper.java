package com.jaltalin.linkus.callkit;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.jaltalin.linkus.callkit.telecom.CallKitBridge;
import com.jaltalin.linkus.callkit.telecom.CallKitConnectionService;

import log.Logger;

/**
 * The app's side of "CallKit": its calls shown to Android's telecom framework through a
 * self-managed phone account, so that Bluetooth headsets, cars and the system see them and can
 * answer, end and hold them. The user turns it on in the advanced settings (enable / disable);
 * instance is set while the phone account is registered, and CallManager.isCallKitBound reads
 * it. Calls are keyed by number (the conference admin for conference calls).
 */
public class CallKitHelper {

    private static final String ACCOUNT_ID = "linkus_callkit";

    /** Set while the app's phone account is registered with telecom; null otherwise. */
    public static volatile CallKitHelper instance;

    private final Context context;
    private final PhoneAccountHandle handle;

    private CallKitHelper(Context context, PhoneAccountHandle handle) {
        this.context = context;
        this.handle = handle;
    }

    /**
     * Registers the app's self-managed phone account. Needs API 26 (self-managed accounts) and
     * the MANAGE_OWN_CALLS permission; without them CallKit stays off.
     */
    public static synchronized void enable(Context context) {
        if (instance != null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.info("CallKit needs API 26");
            return;
        }
        Context appContext = context.getApplicationContext();
        TelecomManager telecomManager = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager == null) {
            return;
        }
        PhoneAccountHandle handle = new PhoneAccountHandle(
                new ComponentName(appContext, CallKitConnectionService.class), ACCOUNT_ID);
        CharSequence label = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
        PhoneAccount account = PhoneAccount.builder(handle, label)
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                .addSupportedUriScheme(PhoneAccount.SCHEME_SIP)
                .addSupportedUriScheme(PhoneAccount.SCHEME_TEL)
                .build();
        try {
            telecomManager.registerPhoneAccount(account);
            instance = new CallKitHelper(appContext, handle);
            Logger.info("CallKit enabled");
        } catch (RuntimeException e) {
            Logger.error(e, "CallKit enable");
        }
    }

    /** Ends the calls shown to telecom and unregisters the phone account. */
    public static synchronized void disable() {
        CallKitHelper helper = instance;
        if (helper == null) {
            return;
        }
        CallKitBridge.clear();
        instance = null;
        TelecomManager telecomManager = (TelecomManager) helper.context.getSystemService(Context.TELECOM_SERVICE);
        try {
            if (telecomManager != null) {
                telecomManager.unregisterPhoneAccount(helper.handle);
            }
        } catch (RuntimeException e) {
            Logger.error(e, "CallKit disable");
        }
        Logger.info("CallKit disabled");
    }

    public Context getContext() {
        return context;
    }

    public PhoneAccountHandle getHandle() {
        return handle;
    }

    /**
     * Drops a call telecom still shows for this number (one shown for an earlier invite or push),
     * before the app rings for it itself.
     */
    public static void dismissCallKit(String number) {
        CallKitBridge.reportCallEnded(number, DisconnectCause.CANCELED);
    }

    /**
     * The call with this number was answered or placed: an incoming call shown to telecom turns
     * active; an outgoing call is shown to telecom now.
     */
    public static void answerCallKit(String number) {
        if (!CallKitBridge.setActive(number)) {
            CallKitBridge.reportOutgoingCall(number);
        }
    }

    /** The call is talking. */
    public static void updateCallKitConnected(String number) {
        CallKitBridge.setActive(number);
    }

    /** The call ended; cause is a DisconnectCause code. */
    public static void endCallKit(String number, int cause) {
        CallKitBridge.reportCallEnded(number, cause);
    }

    /** Ends every call shown to telecom. */
    public static void clearCallKit() {
        CallKitBridge.clear();
    }

    public void reportCallEnded(String number, int cause) {
        CallKitBridge.reportCallEnded(number, cause);
    }

    public void reportHold(String number) {
        CallKitBridge.setOnHold(number, true);
    }

    public void reportUnhold(String number) {
        CallKitBridge.setOnHold(number, false);
    }
}
