/*
 * Checks that a conference invitation whose push notification is tapped before its real incoming
 * call arrives still ends up joined. A blocking task on the SDK events holds the invitation's call
 * back so that the push is handled first. The test checks the placeholder call the push creates,
 * then releases the latch. The real call then replaces the placeholder and is accepted from the
 * ring screen.
 */
package app.call.event;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;
import stub.sdk.SdkEvents;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PushedConferenceTest {

    @Test
    public void anInvitationWhosePushCameBeforeItsCallIsJoined() throws Exception {
        MainActivity main = ConferenceTries.conferenceTab();
        CountDownLatch inviteLate = new CountDownLatch(1);
        // A task that blocks on inviteLate, posted before the conference starts, so the
        // invitation's call event waits until the push has been handled.
        SdkEvents.post(0, () -> {
            try {
                inviteLate.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so an interruption during the wait is not lost.
                Thread.currentThread().interrupt();
            }
        });
        Pbx.Conference conference = Pbx.get().startConference("1002", "Review", List.of("1001"));
        Pbx.get().phone("1002").answer();
        // The linked ID of 1001's invitation call is what the push carries, letting the app match
        // the later call to it.
        String linkedId = Pbx.get().callsOf("1001").get(0).getLinkedId();

        // What a push service's notification of the invitation hands the app when it is tapped.
        Intent tap = new Intent(App.getInstance(), WelcomeActivity.class)
                .putExtra("title", "Conference")
                .putExtra("text", "Incoming Call")
                .putExtra("Name", "1002")
                .putExtra("Linkedid", linkedId)
                .putExtra("CallID", linkedId)
                .putExtra("sn", "3631A0000001")
                .putExtra("starttimestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .putExtra("vivo_push_messageId", 8L);
        Robolectric.buildActivity(WelcomeActivity.class, tap).setup();
        Tries.settle();
        // Before the real call arrives, the push alone has produced a call whose conference ID is
        // the placeholder PushConference.
        assertEquals("PushConference", CallManager.getInstance().getFirstCall().getConfId());
        // Releasing the latch lets the delayed invitation reach the app.
        inviteLate.countDown();
        Tries.settle();

        CallContainerActivity ring = ConferenceTries.started(main, CallContainerActivity.class);
        // The real call has taken over and now carries the PBX's actual conference ID.
        assertEquals(conference.getId(), CallManager.getInstance().getFirstCall().getConfId());
        ring.findViewById(R.id.iv_ring_accept).performClick();
        Tries.settle();
        // Accepting joins 1001 to the conference, which then lists 1001 alone, with the value 1.
        assertEquals(Map.of("1001", 1), conference.members());
    }
}
