package com.jaltalin.linkus.business.call.selectNumber;

import static org.junit.Assert.assertEquals;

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

    /** Add a party from the contacts: the extension tapped in its department is called into the call. */
    @Test
    public void anExtensionPickedFromTheContactsJoinsTheCall() throws Exception {
        Activity inCall = Screens.answeredCall();
        Screens.tap(inCall.getWindow().getDecorView(), "Add Call");
        Tries.settle();

        inCall.findViewById(R.id.incall_contact_container).performClick();
        Tries.settle();
        Screens.tap(inCall.getWindow().getDecorView(), "Head office");
        Tries.settle();
        Screens.tap(inCall.getWindow().getDecorView(), "Erin Evans");
        Tries.settle();

        assertEquals("ringing", Pbx.get().phone("1005").state());
        Pbx.get().phone("1005").answer();
        Tries.settle();
        assertEquals(2, CallManager.getInstance().getCalls().size());
        assertEquals("talking", Pbx.get().phone("1002").state());
    }
}
