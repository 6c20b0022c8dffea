/*
 * Goes from a conversation to its info screen and then to the transfer screen. The transfer screen
 * hosts a queue fragment and an agent fragment, each with its own list. A tapped agent raises a
 * confirmation dialog that names the agent. Confirming is refused for lack of the message licence,
 * and the PBX's conversation keeps member 1001.
 */
package com.jaltalin.linkus.message.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.message.MessageActivity;
import com.jaltalin.linkus.message.MessageTries;
import com.jaltalin.linkus.message.info.MessageInfoActivity;
import com.jaltalin.linkus.message.transfer.group.MessageTransferExtFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TransferAConversationTest {

    @Test
    public void thePickerListsTheAgentsAndQueuesAndAPickedOneWaitsForTheLicence() throws Exception {
        MessageActivity conversation = MessageTries.openConversation(2);
        MessageInfoActivity.start(conversation);
        MessageInfoActivity info = Tries.next(conversation);
        // The info screen's transfer row opens the transfer screen (past the licence check).
        MessageTransferActivity.start(info, 1);
        MessageTransferActivity transfer = Tries.next(info);

        // Screens.find gets the fragment hosted by the activity, and the lookup searches only its
        // view, since both fragments use the same list id.
        RecyclerView queues = Screens.find(transfer, MessageTransferQueueFragment.class).requireView().findViewById(R.id.rv);
        assertEquals("Support queue", Screens.rowTexts(queues).get(0));
        RecyclerView agents = Screens.find(transfer, MessageTransferExtFragment.class).requireView().findViewById(R.id.rv);
        List<String> rows = Screens.rowTexts(agents);
        // If no row holds the name, rows.get throws IndexOutOfBoundsException and the test fails
        // there.
        int bob = 0;
        while (!rows.get(bob).contains("Bob Brown")) {
            bob++;
        }
        Screens.row(agents, bob).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the standard AlertDialog's message view.
        TextView question = confirm.findViewById(android.R.id.message);
        assertTrue(question.getText().toString(), question.getText().toString().contains("Bob Brown"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tries.settle();

        // The message licence is not granted: the conversation stays with 1001.
        assertEquals(transfer.getString(R.string.message_tip_chat_stop), ShadowToast.getTextOfLatestToast());
        // Member 1001 in the PBX's conversation record shows that the transfer never took effect.
        assertEquals("1001", Pbx.get().find("chat_conversations", "id", 1).getString("member"));
    }
}
