/*
 * Follows a started conference from the call screen: it checks the rows for the joined and the
 * ringing member, then mutes and removes 1002 through its row's menu, checking the PBX conference
 * and the row text after each step.
 */
package com.jaltalin.linkus.business.conference;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConferenceCallTest {

    @Test
    public void theConferenceCallsItsMembersInAndTheScreenFollowsThem() throws Exception {
        MainActivity main = ConferenceTries.conferenceTab();
        CallContainerActivity call = ConferenceTries.startedRoom(main);

        RecyclerView members = DirectoryTries.fragment(call, ConferenceInCallFragment.class)
                .requireView().findViewById(R.id.rv_member);
        String joined = main.getString(R.string.conference_member_joined);
        assertEquals("Bob Brown 1002 " + joined, ConferenceTries.row(members, 0));
        assertEquals("Erin Evans 1005 " + main.getString(R.string.conference_member_ringing), ConferenceTries.row(members, 1));

        // Tapping row 0 opens the member menu; each action is checked right after the tap, because
        // tapMenu settles.
        DirectoryTries.tapRow(members, 0, 0);
        ConferenceTries.tapMenu(call, main.getString(R.string.conference_mute));
        // Muting sets 1002's value in the member map to 3, while 1005, still ringing, keeps 0.
        assertEquals(Map.of("1002", 3, "1005", 0), Pbx.get().conferences().get(0).members());
        assertEquals("Bob Brown 1002 " + main.getString(R.string.conference_member_muted), ConferenceTries.row(members, 0));

        DirectoryTries.tapRow(members, 0, 0);
        ConferenceTries.tapMenu(call, main.getString(R.string.conference_remove_member));
        // Removing brings the member's phone back to idle, yet the row stays in the list, marked
        // as left.
        assertEquals("idle", Pbx.get().phone("1002").state());
        assertEquals("Bob Brown 1002 " + main.getString(R.string.conference_member_left), ConferenceTries.row(members, 0));
    }
}
