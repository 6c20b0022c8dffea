/*
 * Adds a member to a running conference: from a started room it opens the add-member list, picks
 * an extension and its extension number from the pop-up menu, confirms, has 1003 answer, then
 * checks the PBX member map and the new member's row.
 */
package com.jaltalin.linkus.business.conference;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;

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
public class AddMemberInCallTest {

    @Test
    public void aMemberPickedDuringTheConferenceIsCalledInAndJoins() throws Exception {
        MainActivity main = ConferenceTries.conferenceTab();
        CallContainerActivity call = ConferenceTries.startedRoom(main);

        DirectoryTries.fragment(call, ConferenceInCallFragment.class).requireView().findViewById(R.id.btn_add_member).performClick();
        Tries.settle();
        RecyclerView extensions = DirectoryTries.fragment(call, ExtensionFragment.class).requireView().findViewById(R.id.rv);
        // Row 1 of the extension list is the one whose number menu offers 1003; tapping it opens
        // that menu.
        DirectoryTries.tapRow(extensions, 1, R.id.cl);
        ConferenceTries.tapMenu(call, main.getString(R.string.contacts_ext) + ": 1003");
        call.findViewById(R.id.btn_ok).performClick();
        Tries.settle();
        Pbx.get().phone("1003").answer();
        Tries.settle();

        // In the PBX member map, 1002 and the newly joined 1003 both hold 1, while 1005, which
        // never answered, stays at 0.
        assertEquals(Map.of("1002", 1, "1005", 0, "1003", 1), Pbx.get().conferences().get(0).members());
        RecyclerView members = DirectoryTries.fragment(call, ConferenceInCallFragment.class).requireView().findViewById(R.id.rv_member);
        assertEquals("1003 " + main.getString(R.string.conference_member_joined), ConferenceTries.row(members, 2));
    }
}
