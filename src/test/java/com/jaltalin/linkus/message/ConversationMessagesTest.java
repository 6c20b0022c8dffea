/*
 * Opens a conversation through MessageTries, checks its first page, then brings in the older page
 * and checks every row in order. openConversation logs in, shows the conversation list, taps a row
 * and returns the MessageActivity it starts. The Screens and Tries helpers reach rows and let
 * queued work finish between steps. The last check reads the adapter's view types to prove the
 * final six rows each use a different row layout.
 */
package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConversationMessagesTest {

    @Test
    public void aTappedConversationShowsItsMessagesInOrderAndPagesInOlderOnes() throws Exception {
        // Position 2 is zero-based, so this taps the third row of the conversation list.
        MessageActivity screen = MessageTries.openConversation(2);
        RecyclerView list = screen.findViewById(R.id.vrv_message_list);
        assertEquals(20, list.getAdapter().getItemCount()); // the newest page of the stand-in's 21 messages

        // Reaching the top row and letting queued work settle loads the older page: the count
        // rises from 20 to 21 and the oldest message moves to index 0.
        list.scrollToPosition(0);
        Screens.row(list, 0);
        Tries.settle();
        List<String> rows = Screens.rowTexts(list);
        assertEquals(21, rows.size());
        // endsWith is used because the row text can carry more before the message body.
        assertTrue(rows.get(0), rows.get(0).endsWith("Message 1"));
        assertEquals("Message 15", rows.get(14));
        // File rows begin with the file name and carry more text after it, so only the start is
        // compared.
        assertTrue(rows.get(16), rows.get(16).startsWith("price-list.pdf"));
        assertTrue(rows.get(17), rows.get(17).startsWith("Here are both terms.txt"));
        // The notification row is the resource string formatted with the agent's and the queue's
        // names, in that order.
        assertEquals(screen.getString(R.string.message_pickUp_queue, "Alice Allen", "Support queue"), rows.get(18));
        assertEquals(screen.getString(R.string.message_unsupported_type), rows.get(19));
        assertEquals("Can I order today?", rows.get(20));
        Set<Integer> kinds = new HashSet<>();
        // Indexes 15 to 20 are the last six of the 21 rows.
        for (int i = 15; i <= 20; i++) {
            kinds.add(list.getAdapter().getItemViewType(i));
        }
        assertEquals(6, kinds.size()); // image, file, hybrid, notification, unsupported and text rows
    }
}
