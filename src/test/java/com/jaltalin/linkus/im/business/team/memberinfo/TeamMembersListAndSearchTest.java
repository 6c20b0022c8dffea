/*
 * Checks that the team member list shows every member and that its toolbar search finds a member
 * by number. The search results are shown in a separate TeamMemberSearchFragment, not in the main
 * list.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;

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
public class TeamMembersListAndSearchTest {

    @Test
    public void theGroupsMembersAreListedAndFoundByNumber() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        Activity chat = ImTries.teamChat(main, "Hello team", "im1002", "im1003");
        TeamMemberListActivity members = ImTries.teamMembers(chat);
        RecyclerView list = members.findViewById(R.id.rv);
        // Three rows are expected: im1001 as creator plus the two members passed to teamChat.
        assertEquals(3, list.getAdapter().getItemCount());

        // On this screen the right toolbar button opens the search field; in the chat screen the
        // same id opened this member list.
        members.findViewById(R.id.base_toolbar_right).performClick();
        Tries.settle();
        ((EditText) members.findViewById(R.id.base_toolbar_search)).setText("1003");
        Tries.settle();
        // The results are read from the search fragment's own list; the activity's R.id.rv would
        // still be the full member list.
        RecyclerView found = Screens.find(members, TeamMemberSearchFragment.class).getView().findViewById(R.id.rv);
        assertEquals(Arrays.asList("Carol Chen"), Screens.rowTexts(found));
    }
}
