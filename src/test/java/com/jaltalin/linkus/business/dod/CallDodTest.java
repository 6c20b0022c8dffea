/*
 * Checks the outbound number chosen for a single call. A number is typed on the dial pad and the
 * call key is long-pressed. The outbound number is picked from the menu that opens. The callee's
 * phone on the Pbx must then report ringing from that number. The screen qualifiers fix the layout
 * size, so the dial pad and its call key are laid out the same on every run.
 */
package com.jaltalin.linkus.business.dod;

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
public class CallDodTest {

    /** A long press on the call key calls out with the outbound number picked for this call. */
    @Test
    public void theCallKeysLongPressCallsOutWithThePickedOutboundNumber() throws Exception {
        Activity main = Screens.mainAfterLogIn();
        Screens.type(main.findViewById(R.id.dial_pad_layout), "02099998888");
        // A long press, not a plain click, brings up the choice of calling with an outbound caller
        // ID.
        main.findViewById(R.id.tab_dial_call_iv).performLongClick();
        Tries.settle();
        Screens.clickText(main, "Call with Outbound Caller ID");
        Tries.settle();
        // The number is picked only after the digits are typed, so the choice belongs to this
        // call. GlobalDodTest covers the setting for all calls.
        Screens.tap(main.getWindow().getDecorView(), "02012340001 (Sales line)");
        Tries.settle();

        Screens.openCall(main);
        // The phone's event list is used as the failure message, so a failed check shows what the
        // callee did see.
        assertTrue(Pbx.get().phone("02099998888").events().toString(),
                Pbx.get().phone("02099998888").events().contains("ringing from 02012340001"));
    }
}
