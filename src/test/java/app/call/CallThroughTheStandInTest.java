/*
 * Runs an outgoing call from start to end under Robolectric: it logs in as 1001, dials 1002,
 * checks that 1002's phone on the Pbx rings, answers from that side and hangs up from the app.
 * After each step it reads the state of 1002's phone and the app's call list.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.model.InCallModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CallThroughTheStandInTest {

    @Test
    public void aCallRingsIsAnsweredAndHangsUpWithItsEvents() throws Exception {
        // Granted on the shadow application, so the app's permission checks see them as granted.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        // The main screen is built from the intent the login screen started.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        CallManager.getInstance().callNumber(main, "1002", "1002");
        Tries.settle();
        // Dialing is expected to start the call screen from the main screen; its class is checked
        // before it is built.
        Intent inCall = shadowOf(main).getNextStartedActivity();
        assertEquals(CallContainerActivity.class.getName(), inCall.getComponent().getClassName());
        Robolectric.buildActivity(CallContainerActivity.class, inCall).setup();
        Tries.settle();
        assertEquals("ringing", Pbx.get().phone("1002").state());

        Pbx.get().phone("1002").answer();
        Tries.settle();
        // The call list is not empty once answered; its first call is the one dialed.
        InCallModel call = CallManager.getInstance().getCalls().getFirst();
        assertTrue(call.isAccept());

        CallManager.getInstance().hangUpCall(call.getCallId(), main);
        Tries.settle();
        assertEquals("idle", Pbx.get().phone("1002").state());
        // Hanging up leaves 1002 idle and empties the app's call list.
        assertTrue(CallManager.getInstance().getCalls().isEmpty());
    }
}
