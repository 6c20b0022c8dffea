package com.jaltalin.linkus.callkit.telecom;

import android.os.Build;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.model.InCallModel;

import java.util.LinkedList;
import java.util.Objects;

import app.call.CallManager;
import log.Logger;

/**
 * One of the app's calls as telecom sees it. What the system asks of it (answer, reject, hang
 * up, hold, for example from a Bluetooth headset) goes to CallManager for the app's call with the
 * same number; what the app's call does comes in through CallKitBridge.
 */
public class CallKitConnection extends Connection {

    private final String number;

    CallKitConnection(String number) {
        this.number = number;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setConnectionProperties(PROPERTY_SELF_MANAGED);
        }
        setConnectionCapabilities(CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD | CAPABILITY_MUTE);
        setAudioModeIsVoip(true);
        setAddress(CallKitBridge.toAddress(number), TelecomManager.PRESENTATION_ALLOWED);
    }

    void end(DisconnectCause cause) {
        setDisconnected(cause);
        destroy();
    }

    /** The app's call with this number; for conference calls the admin is the number. */
    private InCallModel findCall() {
        LinkedList<InCallModel> calls = new LinkedList<>(CallManager.getInstance().getCalls());
        for (InCallModel call : calls) {
            String key = TextUtils.isEmpty(call.getConfId()) ? call.getCallNumber() : call.getConfAdmin();
            if (Objects.equals(key, number)) {
                return call;
            }
        }
        return null;
    }

    @Override
    public void onAnswer() {
        Logger.info("CallKit onAnswer %s", number);
        InCallModel call = findCall();
        if (call != null && !call.isAccept()) {
            if (call.getCallId() > -1) {
                CallManager.getInstance().answerCall(call, 0, call.getCallId());
            } else {
                // A pushed call whose invite has not come yet: answered when it comes.
                CallManager.getInstance().answerFirstCall();
            }
        }
        setActive();
    }

    @Override
    public void onReject() {
        Logger.info("CallKit onReject %s", number);
        hangUp(DisconnectCause.REJECTED);
    }

    @Override
    public void onDisconnect() {
        Logger.info("CallKit onDisconnect %s", number);
        hangUp(DisconnectCause.LOCAL);
    }

    @Override
    public void onAbort() {
        hangUp(DisconnectCause.LOCAL);
    }

    @Override
    public void onHold() {
        InCallModel call = findCall();
        if (call != null) {
            CallManager.getInstance().holdCall(call);
        }
        setOnHold();
    }

    @Override
    public void onUnhold() {
        InCallModel call = findCall();
        if (call != null) {
            CallManager.getInstance().unHoldCall(call);
        }
        setActive();
    }

    private void hangUp(int cause) {
        CallKitBridge.unregister(number, this);
        InCallModel call = findCall();
        if (call != null) {
            CallManager.getInstance().hangUpCall(call.getCallId(), App.getInstance().getAppContext());
        }
        end(new DisconnectCause(cause));
    }
}
