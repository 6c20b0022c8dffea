/*
 * Checks that the team's creator can remove a member by long-pressing that member's row in the
 * team member list and choosing remove from the menu that opens.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TeamAdminLongPressRemovesTest {

    @Test
    public void theCreatorRemovesALongPressedMemberFromItsMenu() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        Activity chat = ImTries.teamChat(main, "Hello team", "im1002", "im1003");
        // The team chat is expected to carry the team id in its "account" extra, and that id is
        // used afterwards to query the team's members.
        String teamId = chat.getIntent().getStringExtra("account");
        TeamMemberListActivity members = ImTries.teamMembers(chat);

        // Row 2 is the third member, im1003; the expected list after removal, im1001 and im1002,
        // shows that the rows follow the team's member order.
        Screens.row(members.findViewById(R.id.rv), 2).performLongClick();
        Tries.settle();
        // tapText clicks the last view showing the text, or that view's parent if it has no click
        // listener, which is how a popup menu's row gets clicked.
        ImTries.tapText(members, members.getString(R.string.im_remove));

        assertEquals(Arrays.asList("im1001", "im1002"), NIMSDK.getTeamService().queryMemberAccountsBlock(teamId));
    }
}
