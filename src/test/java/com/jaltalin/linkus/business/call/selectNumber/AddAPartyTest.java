/*
 * Checks that adding party 1003 to an answered call with 1002 places a second call and shows the
 * call as a two-member conference.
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
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class AddAPartyTest {

    /** Add a party: the number typed on the add-party screen is called and joins the call. */
    @Test
    public void addingAPartyJoinsTheTypedExtensionToTheCall() throws Exception {
        Activity inCall = Screens.answeredCall();

        Screens.addParty(inCall, "1003");

        // Waits up to 5000 ms for 1003 to be talking, since the added call connects in the
        // background.
        Pbx.get().phone("1003").awaitState("talking", 5000);
        Tries.settle();
        // The app holds two calls, one per other party, and both parties are talking.
        assertEquals(2, CallManager.getInstance().getCalls().size());
        assertEquals("talking", Pbx.get().phone("1002").state());
        assertEquals("talking", Pbx.get().phone("1003").state());
        assertTrue(Screens.shows(inCall, "Conference (2)"));
    }
}
