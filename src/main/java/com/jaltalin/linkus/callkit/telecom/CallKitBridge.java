/*
 * Keeps one telecom connection per call number in a shared map and forwards the app's call events
 * to it. reportIncomingCall and reportOutgoingCall only ask telecom to create a connection. The
 * entry appears later, when CallKitConnectionService calls register, so setActive, setOnHold and
 * reportCallEnded find nothing for a number until then. CallKitConnection calls unregister when
 * the system ends its call, reportCallEnded removes the entry when the app's call ends, and clear
 * ends and drops every entry.
 */
package com.jaltalin.linkus.callkit.telecom;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.jaltalin.linkus.callkit.CallKitHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import log.Logger;

/**
 * Reports the app's calls to telecom and keeps the telecom connection of each, by number. Telecom
 * creates the connections in CallKitConnectionService after reportIncomingCall or
 * reportOutgoingCall. Nothing is reported while CallKit is off.
 */
public final class CallKitBridge {

    /**
     * Keyed by the number exactly as reported. ConcurrentHashMap lets the app side and telecom
     * callbacks change it without a lock, but it rejects null keys, hence the null checks before
     * get.
     */
    private static final Map<String, CallKitConnection> CONNECTIONS = new ConcurrentHashMap<>();

    private CallKitBridge() {
    }

    /**
     * The service reads the number back with getSchemeSpecificPart, so the round trip keeps the
     * key: "1001" becomes sip:1001 and then "1001" again.
     */
    static Uri toAddress(String number) {
        return Uri.fromParts(PhoneAccount.SCHEME_SIP, number, null);
    }

    private static TelecomManager telecom(CallKitHelper helper) {
        return (TelecomManager) helper.getContext().getSystemService(Context.TELECOM_SERVICE);
    }

    public static void reportIncomingCall(String number) {
        CallKitHelper helper = CallKitHelper.instance;
        // Skipped when there is no CallKit helper, no number, or the device is below API 26
        // (Android 8.0).
        if (helper == null || TextUtils.isEmpty(number) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Bundle extras = new Bundle();
        // The service takes the number from this extra first and falls back to the request
        // address.
        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, toAddress(number));
        try {
            telecom(helper).addNewIncomingCall(helper.getHandle(), extras);
            Logger.info("CallKit reportIncomingCall %s", number);
        } catch (RuntimeException e) {
            Logger.error(e, "CallKit reportIncomingCall");
        }
    }

    /** Shows an outgoing call of the app to telecom. */
    public static void reportOutgoingCall(String number) {
        CallKitHelper helper = CallKitHelper.instance;
        if (helper == null || TextUtils.isEmpty(number) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Bundle extras = new Bundle();
        // Names this app's phone account, so telecom places the call through it.
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, helper.getHandle());
        try {
            telecom(helper).placeCall(toAddress(number), extras);
            Logger.info("CallKit reportOutgoingCall %s", number);
        } catch (RuntimeException e) {
            Logger.error(e, "CallKit reportOutgoingCall");
        }
    }

    public static void reportCallEnded(String number, int cause) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Removed before ending, so a second report for the same number finds nothing and does
        // nothing.
        CallKitConnection connection = CONNECTIONS.remove(number);
        if (connection != null) {
            Logger.info("CallKit reportCallEnded %s cause:%d", number, cause);
            connection.end(new DisconnectCause(cause));
        }
    }

    /** Marks the call active; false when telecom shows no call for the number. */
    public static boolean setActive(String number) {
        CallKitConnection connection = number == null ? null : CONNECTIONS.get(number);
        if (connection == null) {
            return false;
        }
        connection.setActive();
        return true;
    }

    public static void setOnHold(String number, boolean hold) {
        CallKitConnection connection = number == null ? null : CONNECTIONS.get(number);
        if (connection != null) {
            // A hold of false resumes the call by marking it active again.
            if (hold) {
                connection.setOnHold();
            } else {
                connection.setActive();
            }
        }
    }

    /** Ends every connection. */
    public static void clear() {
        // Takes a snapshot first: the map is emptied before any connection ends, and connections
        // registered during the loop stay.
        List<CallKitConnection> all = new ArrayList<>(CONNECTIONS.values());
        CONNECTIONS.clear();
        for (CallKitConnection connection : all) {
            connection.end(new DisconnectCause(DisconnectCause.LOCAL));
        }
    }

    static void register(String number, CallKitConnection connection) {
        // A second connection for the same number replaces the first, which is ended as CANCELED
        // so telecom keeps no stale call. Registering the same object again ends nothing.
        CallKitConnection old = CONNECTIONS.put(number, connection);
        if (old != null && old != connection) {
            old.end(new DisconnectCause(DisconnectCause.CANCELED));
        }
    }

    /** Forgets the connection once telecom or the user ended it. */
    static void unregister(String number, CallKitConnection connection) {
        // The two-argument remove drops the entry only while it still maps to this connection, so
        // a replaced connection that leaves can't drop its successor.
        CONNECTIONS.remove(number, connection);
    }
}
