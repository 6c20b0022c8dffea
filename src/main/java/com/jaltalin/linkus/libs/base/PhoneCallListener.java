package com.jaltalin.linkus.libs.base;

/**
 * Told about the device's own (GSM) calls by App, which follows the telephony call state while a
 * listener is set with App.setCallStateListener.
 */
public interface PhoneCallListener {

    /** A call to the device is ringing. */
    void onRinging();

    /** A call went off hook: answered, or dialled from the device. */
    void onOffhook();

    /** The device went idle after one call state (for example ringing, then idle: missed). */
    void onSingleCallEnded();

    /** The device went idle after two call states (ringing, off hook, idle: answered, then ended). */
    void onMultiCallEnded();
}
