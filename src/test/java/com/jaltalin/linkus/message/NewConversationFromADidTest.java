/*
 * Starts a new conversation from the main screen after login. The create screen begins with the
 * first sender number and +1. Pickers launched from it change the sender and the country code, and
 * ImTries.pick picks a row and brings the result back to it. Tapping the toolbar's right text
 * opens the conversation and closes the create screen.
 */
package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NewConversationFromADidTest {

    @Test
    public void aPickedDidCountryAndNumberOpenTheirConversation() throws Exception {
        FragmentActivity main = Screens.mainAfterLogIn();
        // The messages tab's add button (past the licence check) opens the new conversation screen.
        MessageCreateActivity.start(main);
        MessageCreateActivity create = Tries.next(main);
        TextView from = create.findViewById(R.id.tv_send_from);
        TextView code = create.findViewById(R.id.tv_country_code);
        // Before any pick, the sender field holds the first number and the country code is +1.
        assertEquals("02012340000", from.getText().toString());
        assertEquals("+1", code.getText().toString());

        create.findViewById(R.id.cv_send_from).performClick();
        DidListActivity dids = Tries.next(create);
        // Index 1 picks the second number, which the sender field shows later as "02012340001".
        ImTries.pick(create, dids, dids.findViewById(R.id.rv_did_list), 1);
        code.performClick();
        CountryCodeActivity codes = Tries.next(create);
        // Index 2 is the country row whose code is +44, as the conversation's number shows below.
        ImTries.pick(create, codes, codes.findViewById(R.id.rv_country_code_list), 2);
        ((EditText) create.findViewById(R.id.et_send_to)).setText("020 7946-0018");
        create.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();

        MessageActivity conversation = Tries.next(create);
        // The create screen's own sender view is read after it has opened the conversation, so it
        // still shows the picked number.
        assertEquals("02012340001", from.getText().toString());
        assertTrue(Screens.shows(conversation, "+4402079460018"));
        assertTrue(create.isFinishing());
    }
}
