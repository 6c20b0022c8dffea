/*
 * Checks a one-to-one IM chat with im1002: the received text is shown in the chat, and a reply
 * typed into the input and sent reaches im1002 from im1001, after which the input is empty.
 */
package com.jaltalin.linkus.im.business.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatWithAnExtensionTest {

    @Test
    public void aReceivedTextIsAnsweredFromItsChat() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        ImStore.sendText("im1002", "im1001", "Lunch at noon?");
        ImTries.recentChats(main).getChildAt(0).performClick();
        // The first row of the recent list must open a P2PImActivity, since the result is assigned
        // to that type.
        P2PImActivity chat = Tries.next(main);

        // layOut measures the message list and gives it a phone-sized frame, so the received
        // message has a row view at position 0.
        RecyclerView messages = ImTries.layOut(chat.findViewById(R.id.rv_messages));
        assertEquals("Lunch at noon?", ((TextView) messages.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_message)).setText("Yes, at the corner");
        chat.findViewById(R.id.btn_send).performClick();
        Tries.settle();

        // Only im1002's newest message is checked, because its store also holds the text im1002
        // sent.
        IMMessage last = ImStore.messagesOf("im1002").get(ImStore.messagesOf("im1002").size() - 1);
        assertEquals("Yes, at the corner", last.getContent());
        assertEquals("im1001", last.getFromAccount());
        // An empty input after the send shows the screen clears it once the message has gone.
        assertTrue(((TextView) chat.findViewById(R.id.et_message)).getText().length() == 0);
    }
}
