/*
 * Checks two calls, one held after hold-and-answer. Tapping the switch bar makes the held call
 * talk and holds the other, and the bar then names the newly held caller.
 */
package com.jaltalin.linkus.business.call;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class SwitchBetweenCallsTest {

    /** A second caller answered with hold-and-answer; the switch bar swaps which call is held. */
    @Test
    public void theSwitchBarSwapsTheHeldAndTheTalkingCall() throws Exception {
        Activity inCall = Screens.answeredCall();
        // 1003 rings 1001 during the answered call with 1002, bringing up the waiting-call choice.
        Pbx.get().ringFrom("1003", "1001");
        Tries.settle();

        inCall.findViewById(R.id.ll_waiting_hold_answer).performClick();
        Tries.settle();
        assertEquals("held", Pbx.get().phone("1002").state());
        assertEquals("talking", Pbx.get().phone("1003").state());

        // The bar's text names the held caller, so it is tapped by that text and must change to
        // the other caller's name after the swap.
        Screens.tap(inCall.getWindow().getDecorView(), "Bob Brown is on hold. Tap to switch");
        Tries.settle();
        assertEquals("talking", Pbx.get().phone("1002").state());
        assertEquals("held", Pbx.get().phone("1003").state());
        assertEquals(true, Screens.shows(inCall, "Carol Chen is on hold. Tap to switch"));
    }
}
