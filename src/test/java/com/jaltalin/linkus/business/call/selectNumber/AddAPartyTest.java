package com.jaltalin.linkus.business.call.selectNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class AddAPartyTest {

    /** Add a party: the number typed on the add-party screen is called and joins the call. */
    @Test
    public void addingAPartyJoinsTheTypedExtensionToTheCall() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(
                Tries.logIn("1001", "Linkus1001", "3631A0000001")).getNextStartedActivity()).setup().get();
        Tries.settle();
        Pbx.get().ringFrom("1002", "1001");
        Tries.settle();
        Activity inCall = Robolectric.buildActivity(CallContainerActivity.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        Tries.settle();
        inCall.findViewById(R.id.iv_ring_accept).performClick();
        Tries.settle();

        Screens.tap(inCall.getWindow().getDecorView(), "Add Call");
        Tries.settle();
        View pad = inCall.findViewById(R.id.dial_pad_layout);
        for (String key : new String[]{"1", "0", "0", "3"}) {
            Screens.tap(pad, key);
        }
        inCall.findViewById(R.id.incall_call).performClick();
        Tries.settle();

        Pbx.get().phone("1003").awaitState("talking", 5000);
        Tries.settle();
        assertEquals(2, CallManager.getInstance().getCalls().size());
        assertEquals("talking", Pbx.get().phone("1002").state());
        assertEquals("talking", Pbx.get().phone("1003").state());
        assertTrue(Screens.shows(inCall, "Conference (2)"));
    }
}
