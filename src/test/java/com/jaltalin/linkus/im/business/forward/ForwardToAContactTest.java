/*
 * Checks that a text im1002 sent to im1001 can be forwarded to im1003 by finding that contact
 * through the forward picker's search. The steps run through ImTries in a fixed order: log in with
 * IM on, open the newest chat, long-press and forward its first message, search the picker, tap
 * the first result, then pass the picker's result back to the chat.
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

import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ForwardToAContactTest {

    @Test
    public void aMessageGoesToTheExtensionFoundInThePickersSearch() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        ImStore.sendText("im1002", "im1001", "The room is 4B");
        ImTries.recentChats(main).getChildAt(0).performClick();
        Activity chat = Tries.next(main);
        ForwardImActivity picker = ImTries.forwardFirstMessage(chat);
        ImTries.pick(chat, picker, ImTries.searchForward(picker, "Carol"), 0);

        // Exactly one message for im1003 shows this forward is its only traffic, and the sender
        // must be im1001, not the original sender im1002.
        List<IMMessage> got = ImStore.messagesOf("im1003");
        assertEquals(1, got.size());
        assertEquals("The room is 4B", got.get(0).getContent());
        assertEquals("im1001", got.get(0).getFromAccount());
    }
}
