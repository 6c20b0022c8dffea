/*
 * Walks through an attended transfer. The first press holds 1002 and opens the dial pad, and 1003
 * is then called and answers. The second press joins 1002 to 1003 and leaves the app with no call.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import static org.junit.Assert.assertEquals;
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
public class AttendedTransferTest {

    /** Attended transfer: the caller waits on hold while 1003 is asked, then the two are joined. */
    @Test
    public void anAttendedTransferJoinsTheHeldCallerToTheAskedExtension() throws Exception {
        Activity inCall = Screens.answeredCall();

        // The first press puts 1002 on hold before the target is dialled.
        Screens.tap(inCall.getWindow().getDecorView(), "Attended Transfer");
        Tries.settle();
        assertEquals("held", Pbx.get().phone("1002").state());
        Screens.type(inCall.findViewById(R.id.dial_pad_layout), "1003");
        inCall.findViewById(R.id.incall_call).performClick();
        Tries.settle();
        Pbx.get().phone("1003").answer();
        Tries.settle();
        assertEquals(2, CallManager.getInstance().getCalls().size());

        // A second press of the same button completes the transfer.
        Screens.tap(inCall.getWindow().getDecorView(), "Attended Transfer");
        Tries.settle();

        // The event list is used as the failure message, so a failed check shows what 1003 saw.
        assertTrue(Pbx.get().phone("1003").events().toString(), Pbx.get().phone("1003").events().contains("talking with 1002"));
        assertTrue(CallManager.getInstance().getCalls().isEmpty());
    }
}
