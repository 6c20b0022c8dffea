package com.jaltalin.linkus.im.business.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.netease.nimlib.ImStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RecentImSessionsTest {

    @Test
    public void theMessagesTabListsAChatWithItsLastMessageAndUnreadCount() throws Exception {
        Pbx.get().putSetting("im_appkey", "linkus-im");
        Pbx.get().putSetting("im_status", "enable");
        LoginActivity login = Tries.logIn("1001", "Linkus1001", "3631A0000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Tries.settle();
        ImStore.sendText("im1002", "im1001", "Lunch at noon?");

        ViewGroup tabs = main.findViewById(R.id.ll_main_tabs);
        View messagesTab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_tab_title);
            if (main.getString(R.string.main_tab_messages).contentEquals(title.getText())) {
                messagesTab = tabs.getChildAt(i);
            }
        }
        assertNotNull(messagesTab);
        messagesTab.performClick();
        Tries.settle();

        View page = main.getSupportFragmentManager().findFragmentByTag("main_tab_" + MainActivity.TAB_MESSAGES).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Lunch at noon?", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
    }
}
