/*
 * Drives a blind transfer to a typed number: it answers a call, opens the transfer screen, types
 * 1003 on its dial pad and presses call, then checks both the PBX and the app.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class InCallTransferTest {

    /** Blind transfer: the number typed on the transfer screen takes over the talking caller. */
    @Test
    public void aBlindTransferHandsTheCallToTheTypedExtension() throws Exception {
        Activity inCall = Screens.answeredCall();

        Screens.tap(inCall.getWindow().getDecorView(), "Blind Transfer");
        Tries.settle();
        Screens.type(inCall.findViewById(R.id.dial_pad_layout), "1003");
        // The call button sends the transfer; without the settle after it, neither the PBX event
        // nor the emptied call list could be seen yet.
        inCall.findViewById(R.id.incall_call).performClick();
        Tries.settle();

        assertTrue(Pbx.get().phone("1003").events().contains("ringing from 1002"));
        assertTrue(CallManager.getInstance().getCalls().isEmpty());
    }
}
