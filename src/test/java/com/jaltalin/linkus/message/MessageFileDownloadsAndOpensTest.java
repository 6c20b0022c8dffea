/*
 * Follows a file message from a conversation to FileDownloadActivity, downloads it and opens it.
 * One button does both jobs: it gets a click listener only after the PBX has answered, reads as
 * download first, and reads as open-another once the file is saved. The saved bytes are read back
 * from the message file directory. The second click must start a chooser whose wrapped intent
 * views the file as plain text.
 */
package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.call.ConversationManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MessageFileDownloadsAndOpensTest {

    @Test
    public void aTappedFileIsDownloadedFromThePbxAndOpened() throws Exception {
        MessageActivity conversation = MessageTries.openConversation(2);
        RecyclerView list = conversation.findViewById(R.id.vrv_message_list);
        // Only the newest 20 messages are loaded here, so position 16 is the row that sits at
        // index 17 once the older page arrives.
        Screens.row(list, 16).findViewById(R.id.rl_file_container).performClick(); // terms.txt
        Tries.settle();
        // Tries.next returns the activity that the conversation screen has just started.
        FileDownloadActivity screen = Tries.next(conversation);
        TextView button = screen.findViewById(R.id.tv_download);
        Tries.settleUntil(button::hasOnClickListeners); // once the PBX has answered whether it holds the file
        assertEquals(screen.getString(R.string.im_download), button.getText().toString());

        button.performClick();
        // Waits until the button is visible again before its new label is read.
        Tries.settleUntil(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.im_open_another), button.getText().toString());
        // The download is stored under the name "f3" inside the directory that ConversationManager
        // reports for message files.
        File file = new File(ConversationManager.getInstance().getMessageFileDir(), "f3");
        assertEquals("Terms: goods ship within five days; returns are free for 30 days",
                new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        button.performClick();
        // The started activity is a chooser; the intent that actually views the file travels
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(App.getInstance()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }
}
