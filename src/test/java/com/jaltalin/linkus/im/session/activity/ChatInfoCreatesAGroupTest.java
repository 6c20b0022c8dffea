/*
 * Checks that adding a third person from a one-to-one chat's info screen makes a new team of all
 * three. The path is chat, then info screen, then contact picker, searched by number; after
 * confirming, a team chat opens, and its id is used to read the team's members.
 */
package com.jaltalin.linkus.im.session.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.NIMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatInfoCreatesAGroupTest {

    @Test
    public void addingAMemberToAChatMakesAGroupOfThree() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        ImStore.sendText("im1002", "im1001", "Shall we ask 1003?");
        ImTries.recentChats(main).getChildAt(0).performClick();
        Activity chat = Tries.next(main);
        // In a one-to-one chat the right toolbar button opens MessageInfoActivity.
        chat.findViewById(R.id.base_toolbar_right).performClick();
        MessageInfoActivity info = Tries.next(chat);

        info.findViewById(R.id.ll_im_add_member).performClick();
        ImContactsActivity picker = Tries.next(info);
        picker.findViewById(R.id.ll_search_tv).performClick();
        Tries.settle();
        ((EditText) picker.findViewById(R.id.base_toolbar_search)).setText("1003");
        Tries.settle();
        // The ListView must be laid out before it has child views to pass to performItemClick.
        ListView results = ImTries.layOut(picker.findViewById(R.id.lv_contact));
        // Position 0 and id 0 select the first search result, as a tap on that row would.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Tries.settle();
        picker.findViewById(R.id.btn_ok).performClick();
        Tries.settle();

        // Confirming is expected to open the new team's chat straight from the picker.
        TeamImActivity team = Tries.next(picker);
        String teamId = team.getIntent().getStringExtra(TeamImActivity.EXTRA_ACCOUNT);
        // Sets are compared because the order in which the service lists the members is not the
        // point here.
        assertEquals(new HashSet<>(Arrays.asList("im1001", "im1002", "im1003")),
                new HashSet<>(NIMSDK.getTeamService().queryMemberAccountsBlock(teamId)));
    }
}
