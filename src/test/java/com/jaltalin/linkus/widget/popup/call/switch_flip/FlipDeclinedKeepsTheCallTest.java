/*
 * Starts a flip of an answered call to the desktop, has the desktop reject it, and checks the
 * result: a failure toast, the other party still talking, one call still held here, and the flip
 * option still shown.
 */
package com.jaltalin.linkus.widget.popup.call.switch_flip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FlipDeclinedKeepsTheCallTest {

    /** The desktop turns the flip down: the call screen says so and the call goes on here. */
    @Test
    public void aDeclinedFlipLeavesTheCallOnThisPhone() throws Exception {
        // answeredCall returns the in-call screen, and flipToDesktop starts the flip from it.
        Activity inCall = Screens.answeredCall();
        Screens.flipToDesktop(inCall);

        // The desktop device registered for extension 1001 rejects the flip.
        Pbx.get().device("1001", "linkusdesktop").reject();
        Tries.settle();
        assertEquals(inCall.getString(R.string.call_flip_fail_tip1), ShadowToast.getTextOfLatestToast());
        // The far phone, 1002, is still in the call.
        assertEquals("talking", Pbx.get().phone("1002").state());
        assertEquals(1, CallManager.getInstance().getCalls().size());
        assertTrue(Screens.shows(inCall, "Flip"));
    }
}
