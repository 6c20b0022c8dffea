/*
 * Has 1002 start a conference with 1001 invited, then checks on the app's side that the ringing
 * call carries the conference id and 1002 as its admin. Accepting the ring must make 1001 a member
 * while 1002 keeps talking.
 */
package app.call.event;

import static org.junit.Assert.assertEquals;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IncomingConferenceTest {

    @Test
    public void anInvitationToAnotherExtensionsConferenceRingsAndIsJoined() throws Exception {
        MainActivity main = ConferenceTries.conferenceTab();
        // The conference is started on the Pbx by 1002 with only 1001 invited; 1002's phone
        // answers its own side.
        Pbx.Conference conference = Pbx.get().startConference("1002", "Review", List.of("1001"));
        Pbx.get().phone("1002").answer();
        Tries.settle();

        CallContainerActivity ring = ConferenceTries.started(main, CallContainerActivity.class);
        // The first call in the app's list is the invitation, linked to the conference by its id.
        assertEquals(conference.getId(), CallManager.getInstance().getCalls().getFirst().getConfId());
        assertEquals("1002", CallManager.getInstance().getCalls().getFirst().getConfAdmin());
        ring.findViewById(R.id.iv_ring_accept).performClick();
        Tries.settle();

        // After accepting, the members map holds only 1001, with the value 1.
        assertEquals(Map.of("1001", 1), conference.members());
        assertEquals("talking", Pbx.get().phone("1002").state());
    }
}
