/*
 * Opens the main screen on the me tab through MeTab and checks that this tab is selected. It also
 * checks that the extension line reads the extension label followed by 1001, and that the settings
 * entry opens SettingActivity.
 */
package com.jaltalin.linkus.business.main.me;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MeTabShowsTheAccountTest {

    @Test
    public void theMeTabShowsTheAccountAndOpensSettings() throws Exception {
        MainActivity main = MeTab.open();
        assertEquals(main.getString(R.string.main_tab_me), MeTab.selectedTab(main));
        assertEquals(main.getString(R.string.contacts_ext) + ": 1001",
                ((TextView) main.findViewById(R.id.tab_me_ext_tv)).getText().toString());
        System.out.println("NAME " + ((TextView) main.findViewById(R.id.tab_me_name_tv)).getText());
        // SettingActivity is passed as the screen the tap is expected to open.
        MeTab.click(main, main.findViewById(R.id.tab_me_settings), SettingActivity.class);
    }
}
