package com.jaltalin.linkus.widget.popup.call.switch_flip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import stub.pbx.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FlipMovesTheCallToTheDesktopTest {

    /**
     * During a talking call Flip lists the extension's desktop client; picking it rings the desktop
     * (the call screen offers to cancel), and once the desktop answers the call talks there and
     * leaves this phone.
     */
    @Test
    public void pickingTheDesktopFlipsTheTalkingCallThere() throws Exception {
        Activity inCall = Screens.answeredCall();
        Screens.flipToDesktop(inCall);
        Phone desktop = Pbx.get().device("1001", "linkusdesktop");
        assertEquals("ringing", desktop.state());
        assertTrue(Screens.shows(inCall, "Cancel"));

        desktop.answer();
        Tries.settle();
        assertEquals("talking", desktop.state());
        assertEquals("[calling 1001, talking with 1001]", Pbx.get().phone("1002").events().toString());
        assertTrue(CallManager.getInstance().getCalls().isEmpty());
        assertNull(CallManager.getInstance().getSwitchFlipStatus());
        assertTrue(inCall.isFinishing());
    }
}
