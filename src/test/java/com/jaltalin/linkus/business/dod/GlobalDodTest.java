/*
 * Sets the outbound number for all calls through the DOD row above the dial pad, which reads
 * "Follow System" before a choice is made. It checks the choice in three places: in the extension
 * record the Pbx keeps for 1001, on screen, and in the number a normal call rings from.
 */
package com.jaltalin.linkus.business.dod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class GlobalDodTest {

    /** The DOD row over the dial pad picks the outbound number of all calls, kept by the PBX. */
    @Test
    public void theDialPadsDodRowSetsTheOutboundNumberOfAllCalls() throws Exception {
        Activity main = Screens.mainAfterLogIn();
        // The row is found by its text while no outbound number is chosen yet.
        Screens.tap(main.findViewById(R.id.dial_pad_layout), "Follow System");
        Tries.settle();
        Screens.tap(main.getWindow().getDecorView(), "02012340001 (Sales line)");
        Tries.settle();

        // The choice is stored on the Pbx under the extension's "dod" object as dod_number, not
        // only in the app.
        assertEquals("02012340001", Pbx.get().extension("1001").getJSONObject("dod").getString("dod_number"));
        assertTrue(Screens.shows(main, "02012340001"));

        Screens.type(main.findViewById(R.id.dial_pad_layout), "02099998888");
        // A plain click is enough here; unlike CallDodTest, no per-call menu is involved.
        main.findViewById(R.id.tab_dial_call_iv).performClick();
        Screens.openCall(main);
        // The event list doubles as the failure message so a mismatch can be read from the report.
        assertTrue(Pbx.get().phone("02099998888").events().toString(),
                Pbx.get().phone("02099998888").events().contains("ringing from 02012340001"));
    }
}
