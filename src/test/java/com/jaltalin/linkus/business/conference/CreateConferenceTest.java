/*
 * Creates a room named "Plans" from the conference tab and checks the detail screen that opens.
 * The checks cover the member count, the three member rows in order and whether the start button
 * is enabled.
 */
package com.jaltalin.linkus.business.conference;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CreateConferenceTest {

    @Test
    public void membersPickedFromTheExtensionsJoinTheNewRoom() throws Exception {
        MainActivity main = ConferenceTries.conferenceTab();

        ConferenceDetailActivity detail = ConferenceTries.newRoom(main, "Plans");

        // The expected label is the same plural resource formatted with 3, so the check does not
        // depend on the wording of any locale.
        assertEquals(main.getString(R.string.conference_list_member, 3),
                ((TextView) detail.findViewById(R.id.tv_member_count)).getText().toString());
        RecyclerView members = detail.findViewById(R.id.rv_member);
        // Rows are read by index, so these lines also fix the order of the rows: 1001, then 1002,
        // then 1005.
        assertEquals("Alice Allen 1001", ConferenceTries.row(members, 0));
        assertEquals("Bob Brown 1002", ConferenceTries.row(members, 1));
        assertEquals("Erin Evans 1005", ConferenceTries.row(members, 2));
        // The button is enabled with three members in the room.
        assertEquals(true, detail.findViewById(R.id.btn_start).isEnabled());
    }
}
