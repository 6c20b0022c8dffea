/*
 * Checks that the conversation list shows one row per conversation with its last message, and that
 * new incoming messages move their conversation to the top with an unread count.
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

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConversationListTest {

    @Test
    public void theListShowsEachConversationWithItsLastMessageAndUnreadCount() throws Exception {
        RecentMessageFragment page = MessageTries.conversationList();
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);

        // rowTexts gives each row's text as one string, so the checks look for prefixes, contained
        // text and the end of the string.
        List<String> rows = Screens.rowTexts(list);
        assertEquals(4, rows.size()); // 1001's three conversations, newest first, and the list's end
        assertTrue(rows.get(0), rows.get(0).startsWith("Owen Outside") && rows.get(0).contains("Is the shop open?"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Olivia Outside") && rows.get(2).contains("Can I order today?"));

        // Two messages arrive from sender 2. That conversation, third in the first check, must
        // then move to row 0, show "Hello?" as its last message, and end with an unread count of
        // 2.
        Pbx.get().messageFrom(2, "Are you there?");
        Pbx.get().messageFrom(2, "Hello?");
        // The list must be read again after settling; the rows read earlier show the old state.
        Tries.settle();
        rows = Screens.rowTexts(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("Oscar Outside") && rows.get(0).contains("Hello?") && rows.get(0).endsWith("2"));
    }
}
