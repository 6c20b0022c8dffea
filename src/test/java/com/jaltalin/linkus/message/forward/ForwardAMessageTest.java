/*
 * Starts the forward screen with the conversation's newest message, picks the second target,
 * confirms the dialog, and checks the PBX. Exactly one stored message must have conversation id 2,
 * the forwarded body and sender 1001, and the forward screen must finish afterwards.
 */
package com.jaltalin.linkus.message.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.message.MessageActivity;
import com.jaltalin.linkus.message.MessageTries;
import com.jaltalin.linkus.message.list.MsgAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ForwardAMessageTest {

    @Test
    public void aMessageForwardedToAnotherConversationIsSentThere() throws Exception {
        MessageActivity conversation = MessageTries.openConversation(2);
        RecyclerView messages = conversation.findViewById(R.id.vrv_message_list);
        MsgAdapter adapter = (MsgAdapter) messages.getAdapter();
        // The message's menu opens the forward screen with the message (past the licence check).
        MessageForwardActivity.start(conversation, adapter.getData().get(adapter.getData().size() - 1).getMsgsVo());
        MessageForwardActivity forward = Tries.next(conversation);

        RecyclerView targets = forward.findViewById(R.id.rv);
        List<String> rows = Screens.rowTexts(targets);
        // Target rows carry more text after the name, so only the start is compared.
        assertTrue(rows.get(1), rows.get(1).startsWith("Oscar Outside"));
        Screens.row(targets, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tries.settle();

        // All three fields must match, and a count of exactly one shows the message was stored
        // once.
        assertEquals(1, Pbx.get().select("chat_messages", m -> m.getIntValue("cnv_id") == 2
                && "Can I order today?".equals(m.getString("msg_body")) && "1001".equals(m.getString("from"))).size());
        assertTrue(forward.isFinishing());
    }
}
