/*
 * Checks that tapping a push notification for an incoming call, while logged in on the main
 * screen, creates a call for the pushed linked ID and opens the call screen. The push extras use
 * the current time in seconds so the pushed call counts as current. The started activities are
 * scanned because other screens may start before the call screen.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.model.InCallModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.CallManager;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PushedCallOpensTheCallScreenTest {

    @Test
    public void aTappedCallPushShowsTheIncomingCall() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Tries.settle();
        // Clears the activities started during login so that the later scan sees only those
        // started by the push tap.
        shadowOf(App.getInstance()).clearNextStartedActivities();

        // Whole seconds, matching the starttimestamp extra; the linked ID is this value plus .7.
        long now = System.currentTimeMillis() / 1000;
        // What a push service's notification of an incoming call hands the app when it is tapped.
        Intent tap = new Intent(App.getInstance(), WelcomeActivity.class)
                .putExtra("title", "1002")
                .putExtra("text", "Incoming Call")
                .putExtra("Name", "1002")
                .putExtra("Linkedid", now + ".7")
                .putExtra("CallID", now + ".7")
                .putExtra("sn", "3631A0000001")
                .putExtra("starttimestamp", String.valueOf(now))
                .putExtra("vivo_push_messageId", 7L);
        Robolectric.buildActivity(WelcomeActivity.class, tap).setup();
        Tries.settle();

        // The call created from the push carries the pushed linked ID.
        InCallModel call = CallManager.getInstance().getFirstCall();
        assertEquals(now + ".7", call.getLinkedId());
        Intent screen = shadowOf(App.getInstance()).getNextStartedActivity();
        // Skips any other started activity until the call screen is reached; if none is found,
        // screen ends as null and the assertion below fails.
        while (screen != null && !CallContainerActivity.class.getName().equals(screen.getComponent().getClassName())) {
            screen = shadowOf(App.getInstance()).getNextStartedActivity();
        }
        assertEquals(CallContainerActivity.class.getName(), screen.getComponent().getClassName());
    }
}
