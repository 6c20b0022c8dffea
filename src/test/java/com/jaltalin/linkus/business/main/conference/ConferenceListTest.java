/*
 * Starts a conference on the Pbx from 1002 into a room named "Review" with 1001 and 1003. The
 * phone of 1002 answers and the conference is ended. The conference tab must then list exactly one
 * room with that name and a count of two.
 */
package com.jaltalin.linkus.business.main.conference;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConferenceListTest {

    @Test
    public void theTabListsTheRoomsOfTheConferencesThePbxCalledThisExtensionInto() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CALLS);
        // The conference is started from the Pbx side, and the app joins it only as one of the
        // listed members.
        Pbx.Conference conference = Pbx.get().startConference("1002", "Review", List.of("1001", "1003"));
        Pbx.get().phone("1002").answer();
        Tries.settle();
        Pbx.get().endConference(conference.getId());
        Tries.settle();

        // The tab is opened after the conference has ended and the Pbx has settled.
        main.selectTab(MainActivity.TAB_CONFERENCE);
        Tries.settle();
        ListView list = DirectoryTries.fragment(main, ConferenceFragment.class).requireView().findViewById(R.id.conference_list);
        // One conference gives exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        // The row view is built straight from the adapter with no recycled view, so its text comes
        // from the adapter alone.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Review", ((TextView) row.findViewById(R.id.conference_name_tv)).getText().toString());
        // The count is the member list given to startConference, 1001 and 1003, shown inside
        // parentheses around the formatted plural.
        assertEquals("(" + main.getString(R.string.conference_list_member, 2) + ")",
                ((TextView) row.findViewById(R.id.conference_count_tv)).getText().toString());
    }
}
