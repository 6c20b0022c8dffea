/*
 * Drives a blind transfer whose target is picked from the in-call contact list instead of typed:
 * it answers a call, opens the transfer screen, goes into a department, taps a contact, then
 * checks the PBX side and the app's call list.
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
public class InCallContactPickTest {

    /** Blind transfer from the contacts: the extension tapped in its department takes the caller. */
    @Test
    public void aBlindTransferGoesToTheExtensionPickedFromTheContacts() throws Exception {
        Activity inCall = Screens.answeredCall();
        Screens.tap(inCall.getWindow().getDecorView(), "Blind Transfer");
        // A settle follows each tap so that the screen the tap opens exists before the next lookup
        // by text.
        Tries.settle();

        inCall.findViewById(R.id.incall_contact_container).performClick();
        Tries.settle();
        Screens.tap(inCall.getWindow().getDecorView(), "Head office");
        Tries.settle();
        Screens.tap(inCall.getWindow().getDecorView(), "Erin Evans");
        Tries.settle();

        assertTrue(Pbx.get().phone("1005").events().contains("ringing from 1002"));
        // An empty call list shows the app dropped its own leg once the transfer went through.
        assertTrue(CallManager.getInstance().getCalls().isEmpty());
    }
}
