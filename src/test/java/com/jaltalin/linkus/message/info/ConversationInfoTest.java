/*
 * Opens a conversation's info screen and checks the contact's name and that its session rows
 * mention the sender number, the contact's number and the line's name.
 */
package com.jaltalin.linkus.message.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.message.MessageActivity;
import com.jaltalin.linkus.message.MessageTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConversationInfoTest {

    @Test
    public void theInfoScreenShowsTheContactAndWhereTheConversationRuns() throws Exception {
        MessageActivity conversation = MessageTries.openConversation(2);
        // The conversation's toolbar menu opens its info screen.
        MessageInfoActivity.start(conversation);
        MessageInfoActivity info = Tries.next(conversation);

        assertEquals("Olivia Outside", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        List<String> rows = Screens.rowTexts(info.findViewById(R.id.rv_session_detail));
        // The rows are joined with "|" so one contains check covers them all and a failure prints
        // every row.
        String all = String.join("|", rows);
        assertTrue(all, all.contains("02012340000") && all.contains("+15550100") && all.contains("Main line"));
    }
}
