/*
 * Checks that a single incoming IM text shows up as the first row of the messages tab, with its
 * text as the preview and an unread count of one.
 */
package com.jaltalin.linkus.im.business.recent;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.ImTries;
import com.netease.nimlib.ImStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RecentImSessionsTest {

    @Test
    public void theMessagesTabListsAChatWithItsLastMessageAndUnreadCount() throws Exception {
        MainActivity main = ImTries.logInWithIm();
        ImStore.sendText("im1002", "im1001", "Lunch at noon?");

        // recentChats taps the messages tab and lays the list out; without that layout the
        // RecyclerView would have no child rows to read.
        View row = ImTries.recentChats(main).getChildAt(0);
        assertEquals("Lunch at noon?", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
    }
}
