/*
 * Opens a Facebook conversation whose reply window has closed. The tag bar shows and the input is
 * disabled until a tag is picked. Picking the third tag enables the input and stores its name in
 * ConversationManager. The tip text carries a clickable span that opens a list of every tag's
 * reason.
 */
package com.jaltalin.linkus.message.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.message.MessageActivity;
import com.jaltalin.linkus.message.MessageTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.ConversationManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MessageTagsTest {

    @Test
    public void aClosedFacebookWindowTakesAReplyOnlyWithAPickedTag() throws Exception {
        // Owen Outside wrote on Facebook long ago: the 24-hour reply window has closed.
        MessageActivity conversation = MessageTries.openConversation(0);
        View input = conversation.findViewById(R.id.editTextMessage);
        assertEquals(View.VISIBLE, conversation.findViewById(R.id.ll_facebook_tag).getVisibility());
        // The input stays disabled until a tag is picked.
        assertFalse(input.isEnabled());

        RecyclerView tags = conversation.findViewById(R.id.hrv_facebook_tag);
        // Index 2 is the third tag, and its text is the tag3 string.
        assertEquals(conversation.getString(R.string.message_facebook_tag3), Screens.rowTexts(tags).get(2));
        Screens.row(tags, 2).performClick();
        assertTrue(input.isEnabled());
        // The picked tag is held by the ConversationManager singleton, not by the screen.
        assertEquals("HUMAN_AGENT", ConversationManager.getInstance().getTag());

        // The tip's question mark lists every tag with what it is for.
        TextView tip = conversation.findViewById(R.id.tv_facebook_tag);
        // The tip's text is a Spanned; its first ClickableSpan is called directly, as a tap on the
        // question mark would call it.
        Spanned text = (Spanned) tip.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        Tries.settle();
        // The list that opens includes the third tag's reason.
        assertTrue(Screens.shows(conversation, conversation.getString(R.string.message_facebook_reason3)));
    }
}
