/*
 * Checks a team chat both ways: a text from a team member shows in the chat, and a reply typed and
 * sent there reaches every other member as a team message. Opening the chat is also expected to
 * clear that chat's unread count on the messages tab.
 */
package com.jaltalin.linkus.im.business.session.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatWithAGroupTest {

    @Test
    public void aGroupsTextIsShownAndTheReplyReachesEachMember() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        // Makes a team of im1001, im1002 and im1003; im1002, the first member listed, sends the
        // text, and the chat opens from the first row of the recent list.
        Activity chat = ImTries.teamChat(main, "Stand-up in five", "im1002", "im1003");

        RecyclerView messages = ImTries.layOut(chat.findViewById(R.id.rv_messages));
        assertEquals("Stand-up in five", ((TextView) messages.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_message)).setText("On my way");
        chat.findViewById(R.id.btn_send).performClick();
        Tries.settle();

        // Each member's newest message must be the reply, sent as a team message by im1001;
        // checking only one member would miss a reply that reached only part of the team.
        for (String member : new String[]{"im1002", "im1003"}) {
            IMMessage last = ImStore.messagesOf(member).get(ImStore.messagesOf(member).size() - 1);
            assertEquals("On my way", last.getContent());
            assertEquals(SessionTypeEnum.Team, last.getSessionType());
            assertEquals("im1001", last.getFromAccount());
        }
        // Going back to the recent list after reading and replying, the count must show "0" and
        // not "1".
        assertEquals("0", ((TextView) ImTries.recentChats(main).getChildAt(0).findViewById(R.id.tv_unread)).getText().toString());
    }
}
