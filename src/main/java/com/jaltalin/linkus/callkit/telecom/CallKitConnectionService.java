/*
 * Creates a CallKitConnection for each call telecom asks this app to host and registers it with
 * CallKitBridge under the number taken from the call's sip address. It then sets the connection
 * ringing or dialing; failures to create one are only logged.
 */
package com.jaltalin.linkus.callkit.telecom;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import log.Logger;

/**
 * Telecom's entry into CallKit: it creates the connection of each call CallKitBridge reported.
 * Declared in the manifest with the BIND_TELECOM_CONNECTION_SERVICE permission.
 */
public class CallKitConnectionService extends ConnectionService {

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle handle, ConnectionRequest request) {
        Bundle extras = request.getExtras();
        // reportIncomingCall puts the address in this extra; the request address is the fallback.
        Uri address = extras == null ? null : extras.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS);
        if (address == null) {
            address = request.getAddress();
        }
        CallKitConnection connection = create(address);
        // Ringing makes telecom treat it as an incoming call that waits for answer or reject.
        connection.setRinging();
        return connection;
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle handle, ConnectionRequest request) {
        CallKitConnection connection = create(request.getAddress());
        connection.setDialing();
        return connection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle handle, ConnectionRequest request) {
        Logger.info("CallKit incoming connection failed %s", request.getAddress());
    }

    @Override
    public void onCreateOutgoingConnectionFailed(PhoneAccountHandle handle, ConnectionRequest request) {
        Logger.info("CallKit outgoing connection failed %s", request.getAddress());
    }

    private static CallKitConnection create(Uri address) {
        // A missing address gives the empty key "", which reportCallEnded ignores because it
        // returns on an empty number.
        String number = address == null ? "" : address.getSchemeSpecificPart();
        CallKitConnection connection = new CallKitConnection(number);
        CallKitBridge.register(number, connection);
        Logger.info("CallKit connection created %s", number);
        return connection;
    }
}
