/*
 * Checks that a message forwarded from one chat goes to a different recent chat picked directly
 * from the forward picker's own list, with no search.
 */
package com.jaltalin.linkus.im.business.forward;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ForwardToARecentChatTest {

    @Test
    public void aLongPressedMessageGoesToTheChatPicked() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        // The order matters: im1003 sends first and im1002 second. Row 0 of the recent list must
        // then be im1002's chat and row 1 of the picker must be im1003's, so both lists are
        // expected to show the newest chat first.
        ImStore.sendText("im1003", "im1001", "Morning");
        ImStore.sendText("im1002", "im1001", "The room is 4B");
        ImTries.recentChats(main).getChildAt(0).performClick();
        Activity chat = Tries.next(main);
        ForwardImActivity picker = ImTries.forwardFirstMessage(chat);
        // Row 1 is used because the picker's list is expected to put the chat being forwarded
        // from, im1002, at row 0.
        ImTries.pick(chat, picker, picker.findViewById(R.id.rv), 1);

        List<IMMessage> got = ImStore.messagesOf("im1003");
        assertEquals("The room is 4B", got.get(got.size() - 1).getContent());
        assertEquals("im1001", got.get(got.size() - 1).getFromAccount());
    }
}
