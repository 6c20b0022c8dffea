/*
 * Places a call from the dial pad, from typing the number to hanging up. It first grants the
 * phone, audio and Bluetooth permissions. It then logs in and builds MainActivity from the intent
 * the login started. The number typed is checked against the matched contact, and the call key
 * opens the in-call screen. That screen's text and the callee's state on the Pbx are checked
 * through ringing, answer and end.
 */
package com.jaltalin.linkus.business.main.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class DialPadPlacesACallTest {

    @Test
    public void theCallKeyCallsTheTypedNumber() throws Exception {
        // The permissions are granted before MainActivity is built so that nothing is blocked on a
        // permission request.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(
                Tries.logIn("1001", "Secret1001", "3631A0000001")).getNextStartedActivity()).setup().get();
        Tries.settle();
        DialPadLayout pad = main.findViewById(R.id.dial_pad_layout);
        // The keys 1, 0, 0, 3, delete, 2 trace as 1, 10, 100, 1003, 100, 1002. This checks that
        // delete removes only the last digit.
        for (String key : new String[]{"1", "0", "0", "3", "delete", "2"}) {
            Screens.tap(pad, key);
        }
        Tries.settle();
        assertEquals("1002", pad.getInputNumber());
        // The typed number matches a contact, whose name appears on the main screen.
        assertTrue(Screens.shows(main, "Bob Brown"));

        main.findViewById(R.id.tab_dial_call_iv).performClick();
        Tries.settle();
        // The in-call screen is built from the intent the call key started, so it gets the call's
        // extras.
        Activity inCall = Robolectric.buildActivity(CallContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Tries.settle();
        assertEquals("ringing", Pbx.get().phone("1002").state());
        assertTrue(Screens.shows(inCall, "Ringing"));

        Pbx.get().phone("1002").answer();
        Tries.settle();
        // The prefix "00:0" only shows that a call timer with zero minutes is on screen. The
        // seconds are not fixed.
        assertTrue(Screens.shows(inCall, "00:0"));
        Screens.tap(inCall.getWindow().getDecorView(), "End");
        Tries.settle();
        // Tapping End on the app's side leaves the callee's phone idle and finishes the in-call
        // screen.
        assertEquals("idle", Pbx.get().phone("1002").state());
        assertTrue(inCall.isFinishing());
    }
}
