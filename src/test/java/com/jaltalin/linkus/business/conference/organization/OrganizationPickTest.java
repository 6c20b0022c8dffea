/*
 * Picks members for a new room through the organization tree of the picker that the room's detail
 * screen opens. One pick selects a whole department from the root's "Head office" entry and
 * another selects a single person. The picker's avatar strip and OK label are checked. Pressing OK
 * carries the picks back to the same ConferenceDetailActivity.
 */
package com.jaltalin.linkus.business.conference.organization;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OrganizationPickTest {

    @Test
    public void aDepartmentAndAMemberPickedInTheOrganizationJoinTheRoom() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONFERENCE);
        ConferenceDetailActivity detail = ConferenceTries.newDetail(main, "Plans");
        InfoContainerActivity picker = ConferenceTries.picker(detail);
        RecyclerView root = DirectoryTries.fragment(picker, COrganizationFragment.class).requireView().findViewById(R.id.rv);
        // Tapping the "Head office" row replaces the root list with a COrganizationDetailFragment,
        // and the following lines read their rows from that fragment.
        ConferenceTries.tap(root, "Head office");

        RecyclerView office = DirectoryTries.fragment(picker, COrganizationDetailFragment.class).requireView().findViewById(R.id.rv);
        // Tapping the select icon on row 1 picks a whole department at once. The avatars show that
        // this one pick brought in two people.
        DirectoryTries.tapRow(office, 1, R.id.iv_select_organization);
        ConferenceTries.tap(office, "Erin Evans");

        // Avatars follow pick order: the department's two members first, then the single pick.
        assertEquals(List.of("Carol Chen", "Dave Diaz", "Erin Evans"), ConferenceTries.avatars(picker));
        // The OK label shows picks against the limit, here 3 of 8. RefusedPicksTest reaches the
        // same limit of 8.
        assertEquals(main.getString(R.string.public_ok) + "(3/8)", ((Button) picker.findViewById(R.id.btn_ok)).getText().toString());
        picker.findViewById(R.id.btn_ok).performClick();
        start.Tries.settle();
        RecyclerView members = detail.findViewById(R.id.rv_member);
        // The room's own first row stays on top, and the picked members follow it in pick order.
        assertEquals(List.of("Alice Allen 1001", "Carol Chen 1003", "Dave Diaz 1004", "Erin Evans 1005"), Screens.rowTexts(members));
    }
}
