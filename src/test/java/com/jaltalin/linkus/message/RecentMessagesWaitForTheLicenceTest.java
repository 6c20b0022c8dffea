/*
 * Starts the main screen as it would be started for a new message and checks that it stays on the
 * calls tab. The intent the login screen started is captured and given a "from" extra of "new
 * message", then the main screen is built from it. The conversation manager is still offline and
 * no tab carries the messages title.
 */
package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.ConversationManager;
import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RecentMessagesWaitForTheLicenceTest {

    @Test
    public void aNewMessageNotificationKeepsTheCallsTabWhileTheLicenceIsUnused() throws Exception {
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        // The login's intent is captured before the main screen exists, so the extra can be added
        // and the launch repeated with it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        intent.putExtra("from", "new message");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Tries.settle();

        // The conversation manager has not gone online, so message features stay unavailable.
        assertFalse(ConversationManager.getInstance().isOnline());
        ViewGroup tabs = main.findViewById(R.id.ll_main_tabs);
        String messages = main.getString(R.string.main_tab_messages);
        // Every tab is checked. contentEquals compares with the CharSequence from getText, which
        // need not be a String.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_tab_title);
            assertFalse(messages.contentEquals(title.getText()));
        }
        // With no messages tab to open, the calls tab is selected.
        assertEquals(main.getString(R.string.main_tab_calls), MeTab.selectedTab(main));
    }
}
