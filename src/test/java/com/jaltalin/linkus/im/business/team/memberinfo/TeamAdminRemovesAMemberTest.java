/*
 * Checks the member list's remove mode: the creator selects a member, confirms, and the team loses
 * that member. The team's name then follows the remaining members, and the list shown afterwards
 * shrinks to match.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.netease.nimlib.sdk.NIMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TeamAdminRemovesAMemberTest {

    @Test
    public void aMemberPickedInRemoveModeLeavesTheGroup() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        Activity chat = ImTries.teamChat(main, "Hello team", "im1002", "im1003");
        String teamId = chat.getIntent().getStringExtra("account");
        TeamMemberListActivity members = ImTries.teamMembers(chat);

        // The second toolbar button switches the list into remove mode, which adds its own
        // fragment.
        members.findViewById(R.id.base_toolbar_right2).performClick();
        Tries.settle();
        // The newest fragment is the remove-mode page, so its list is taken from the end of the
        // fragment manager's list and not from the activity.
        List<Fragment> pages = members.getSupportFragmentManager().getFragments();
        RecyclerView list = pages.get(pages.size() - 1).getView().findViewById(R.id.rv);
        // Selecting row 1 marks im1002, the second member; btn_remove then applies the selection.
        Screens.row(list, 1).performClick();
        members.findViewById(R.id.btn_remove).performClick();
        Tries.settle();

        assertEquals(Arrays.asList("im1001", "im1003"), NIMSDK.getTeamService().queryMemberAccountsBlock(teamId));
        // Two display names joined by "、" are expected, so the team's name is rebuilt from the
        // members left after the removal.
        assertEquals("Alice Allen、Carol Chen", NIMSDK.getTeamService().queryTeamBlock(teamId).getName());
        // Back on the main list, the adapter must hold two rows, one for each remaining member.
        assertEquals(2, ((RecyclerView) members.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
