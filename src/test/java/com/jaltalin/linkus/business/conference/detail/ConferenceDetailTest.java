/*
 * Follows a room through its life on the conference tab. A conference started on the Pbx by 1002
 * with 1001 and 1003 is answered and then ended, and that leaves one room in the tab's list. The
 * room is opened from the list and its start button calls the members again. It is then deleted
 * through the long-press menu. The ListView read once from ConferenceFragment is reused for both
 * the opening click and the deletion.
 */
package com.jaltalin.linkus.business.conference.detail;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.conference.ConferenceFragment;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConferenceDetailTest {

    @Test
    public void aListedRoomShowsItsMembersCallsThemAgainAndIsDeleted() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CALLS);
        Pbx.Conference first = Pbx.get().startConference("1002", "Review", List.of("1001", "1003"));
        Pbx.get().phone("1002").answer();
        Tries.settle();
        Pbx.get().endConference(first.getId());
        Tries.settle();
        // The tab is selected only after the first conference has ended and the Pbx has settled.
        main.selectTab(MainActivity.TAB_CONFERENCE);
        Tries.settle();
        ListView list = DirectoryTries.fragment(main, ConferenceFragment.class).requireView().findViewById(R.id.conference_list);

        // Position 0 is the only room in the list. A null view and id 0 are enough to trigger the
        // list's item listener.
        list.performItemClick(null, 0, 0);
        ConferenceDetailActivity detail = ConferenceTries.started(main, ConferenceDetailActivity.class);
        RecyclerView members = detail.findViewById(R.id.rv_member);
        // The room lists 1001 and 1003, the members the Pbx conference was started with; its
        // starter 1002 is not shown.
        assertEquals("Alice Allen 1001", ConferenceTries.row(members, 0));
        assertEquals("Carol Chen 1003", ConferenceTries.row(members, 1));

        detail.findViewById(R.id.btn_start).performClick();
        Tries.settle();
        // The restarted conference is the first one the Pbx holds. It is led by 1001, and 1003 is
        // its only other member.
        Pbx.Conference again = Pbx.get().conferences().get(0);
        assertEquals("1001", again.getAdmin());
        assertEquals(Set.of("1003"), again.members().keySet());
        // The second conference is ended before the room is deleted, in the same way the first one
        // was ended before the room was listed.
        Pbx.get().endConference(again.getId());
        Tries.settle();

        // The listener is called directly with a null view. The first entry of the dialog it opens
        // deletes the room, and that empties the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, 0, 0);
        Tries.settle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
