/*
 * With nothing typed, pressing the call key must fill the pad with the number of the newest call
 * log entry, 1003 here, and must not start a call.
 */
package com.jaltalin.linkus.business.main.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class EmptyCallKeyTest {

    /** No number typed: the call key calls nobody but fills in the newest call log's number. */
    @Test
    public void theCallKeyOnAnEmptyPadFillsInTheLastCallsNumber() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(
                Tries.logIn("1001", "Secret1001", "3631A0000001")).getNextStartedActivity()).setup().get();
        Tries.settle();
        DialPadLayout pad = main.findViewById(R.id.dial_pad_layout);
        // The pad starts empty after login, so the key press meets the empty case.
        assertEquals("", pad.getInputNumber());

        main.findViewById(R.id.tab_dial_call_iv).performClick();
        Tries.settle();
        // The key writes the number into the pad instead of dialling it.
        assertEquals("1003", pad.getInputNumber());
        // The call list of the CallManager stays empty, so no call was placed.
        assertTrue(CallManager.getInstance().getCalls().isEmpty());
    }
}
