/*
 * Taps the contact's avatar on the newest message of a conversation, checks that the contact
 * detail screen shows the number, and follows its message icon to a new-message screen that
 * already holds that number.
 */
package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OutsideContactDetailTest {

    @Test
    public void theContactsAvatarOpensItsNumberWhichStartsANewMessage() throws Exception {
        MessageActivity conversation = MessageTries.openConversation(2);
        RecyclerView messages = conversation.findViewById(R.id.vrv_message_list);
        // On the first page the newest message is the last row, index 19 of 20.
        int last = messages.getAdapter().getItemCount() - 1;
        // The avatar sits on the left-hand side of the row, and this click opens the contact's
        // detail screen.
        Screens.row(messages, last).findViewById(R.id.iv_message_item_portrait_left).performClick();

        ExternalDetailActivity detail = Tries.next(conversation);
        assertEquals("+15550100", ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("+15550100", ((TextView) detail.findViewById(R.id.tv_external_number)).getText().toString());

        detail.findViewById(R.id.iv_message).performClick();
        MessageCreateActivity create = Tries.next(detail);
        // The leading plus of "+15550100" is gone in the send-to field, leaving "15550100".
        assertEquals("15550100", ((EditText) create.findViewById(R.id.et_send_to)).getText().toString());
    }
}
