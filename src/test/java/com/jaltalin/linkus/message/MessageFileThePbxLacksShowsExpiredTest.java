/*
 * Taps a file message that the PBX no longer holds and checks that the download screen shows the
 * expired text and removes the download button. The check waits for the failure text to appear,
 * since the screen learns of the missing file only after asking the PBX.
 */
package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
public class MessageFileThePbxLacksShowsExpiredTest {

    @Test
    public void aFileThePbxNoLongerHoldsShowsAsExpiredWithoutADownload() throws Exception {
        MessageActivity conversation = MessageTries.openConversation(2);
        RecyclerView list = conversation.findViewById(R.id.vrv_message_list);
        // This row uses a different view type from the file row at position 16, so its clickable
        // part has a different id.
        Screens.row(list, 15).findViewById(R.id.message_item_content).performClick(); // price-list.pdf
        Tries.settle();
        FileDownloadActivity screen = Tries.next(conversation);
        TextView failed = screen.findViewById(R.id.tv_failed);
        Tries.settleUntil(() -> failed.getVisibility() == View.VISIBLE); // the PBX is asked first
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(screen.getString(R.string.message_file_expired), failed.getText().toString());
        // GONE rather than INVISIBLE: the button takes no space on the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_download).getVisibility());
    }
}
