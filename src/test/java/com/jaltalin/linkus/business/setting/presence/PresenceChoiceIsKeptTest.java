/*
 * Checks that choosing the second presence row sets extension 1001's presence_status to away on
 * the Pbx, and that the Me tab then shows the away label.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PresenceChoiceIsKeptTest {

    @Test
    public void anotherPresenceIsKeptByThePbxAndShownOnTheMeTab() throws Exception {
        MainActivity main = MeTab.open();
        PresenceActivity presence = MeTab.click(main, main.findViewById(R.id.tab_me_presence), PresenceActivity.class);
        RecyclerView rows = presence.findViewById(R.id.rv);
        // getChildAt counts laid-out child views, so index 1 is the second visible row, which this
        // test expects to be away.
        rows.getChildAt(1).performClick();
        Tries.settle();
        assertEquals("away", Pbx.get().extension("1001").getString("presence_status"));

        presence.finish();
        // After the presence list is finished, the Me tab fragment is found by its tag and resumed
        // by hand; the label check after it relies on that onResume to read the status again.
        main.getSupportFragmentManager().findFragmentByTag("main_tab_" + MainActivity.TAB_ME).onResume();
        Tries.settle();
        assertEquals(main.getString(R.string.presence_away),
                ((TextView) main.findViewById(R.id.tv_presence_status)).getText().toString());
    }
}
