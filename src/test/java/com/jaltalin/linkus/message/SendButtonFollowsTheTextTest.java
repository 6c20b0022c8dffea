/*
 * Checks that the send button follows the typed text and that a send is refused while the message
 * licence is missing. The PBX's stored message count is taken before typing and compared after the
 * send, so a refused send must leave it unchanged.
 */
package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SendButtonFollowsTheTextTest {

    @Test
    public void blankTextHasNoSendButtonAndATypedTextWaitsForTheLicence() throws Exception {
        MessageActivity screen = MessageTries.openConversation(2);
        EditText text = screen.findViewById(R.id.editTextMessage);
        View send = screen.findViewById(R.id.buttonSendMessage);
        // This count is taken as a baseline before anything is typed.
        int stored = Pbx.get().list("chat_messages").size();

        // The field gets focus before text is set, as it would when the user types.
        text.requestFocus();
        // Whitespace only counts as blank: the send button hides and the more-functions button
        // shows in its place.
        text.setText("   ");
        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonMoreFuntionInText).getVisibility());

        text.setText("Yes, until six");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        Tries.settle();
        // The message licence is not granted: the send is refused and the text kept.
        assertEquals(screen.getString(R.string.message_tip_chat_stop), ShadowToast.getTextOfLatestToast());
        assertEquals("Yes, until six", text.getText().toString());
        // The count matches the baseline, so nothing reached the PBX's stored messages.
        assertEquals(stored, Pbx.get().list("chat_messages").size());
    }
}
