package app.call.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.model.CallLogModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.calllog.CallLogManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;
import stub.pbx.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class IncomingCallTest {

    @Test
    public void anIncomingCallIsDeclinedAnsweredOrMissed() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(
                Tries.logIn("1001", "Secret1001", "3631A0000001")).getNextStartedActivity()).setup().get();
        Tries.settle();
        Phone bob = Pbx.get().phone("1002");

        Pbx.get().ringFrom("1002", "1001");
        Activity ring = incomingScreen(main);
        assertTrue(Screens.shows(ring, "Bob Brown") && Screens.shows(ring, "Incoming call"));
        ring.findViewById(R.id.iv_ring_decline).performClick();
        Tries.settle();
        assertTrue(bob.events().contains("ended 603"));

        Pbx.get().ringFrom("1002", "1001");
        ring = incomingScreen(main);
        ring.findViewById(R.id.iv_ring_accept).performClick();
        Tries.settle();
        assertEquals("talking", bob.state());
        assertTrue(Screens.shows(ring, "00:0"));
        bob.hangup();
        Tries.settle();
        assertTrue(ring.isFinishing());

        Pbx.get().ringFrom("1002", "1001");
        incomingScreen(main);
        bob.hangup();
        Tries.settle();
        CallLogModel missed = CallLogManager.getInstance().getCallLogs().get(0);
        assertEquals("1002", missed.getNumber());
        assertTrue(missed.isMissed());
    }

    private static Activity incomingScreen(Activity main) throws InterruptedException {
        Tries.settle();
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(CallContainerActivity.class, intent).setup().get();
        Tries.settle();
        return screen;
    }
}
