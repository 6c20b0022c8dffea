/*
 * Checks that a one-to-one chat's info screen shows the peer's display name and that its toggle
 * turns off message notification for that peer.
 */
package com.jaltalin.linkus.im.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.NIMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatInfoMutesTheChatTest {

    @Test
    public void theInfoScreenNamesThePeerAndMutesItsChat() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        ImStore.sendText("im1002", "im1001", "Ping");
        ImTries.recentChats(main).getChildAt(0).performClick();
        Activity chat = Tries.next(main);
        // The right toolbar button of the chat opens this chat's info screen.
        chat.findViewById(R.id.base_toolbar_right).performClick();
        MessageInfoActivity info = Tries.next(chat);

        assertEquals("Bob Brown", ((TextView) info.findViewById(R.id.textViewName)).getText().toString());
        // The toggle is looked up inside msg_toggle_layout, so a user_profile_toggle from another
        // row of the screen is not clicked.
        info.findViewById(R.id.msg_toggle_layout).findViewById(R.id.user_profile_toggle).performClick();
        Tries.settle();

        // One tap is expected to turn notification off for im1002, where it started on.
        assertFalse(NIMSDK.getFriendService().isNeedMessageNotify("im1002"));
    }
}
