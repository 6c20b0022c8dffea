/*
 * Checks that choosing the third status for office hours on the auto-switch edit screen stores
 * away as presence_office_time_switch on extension 1001, and that a rebuilt auto-switch screen
 * shows the away label. The path goes settings, advanced options, auto-switch rules, then the
 * office-hour row's edit list.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AutoSwitchRuleIsKeptTest {

    @Test
    public void theStatusChosenForOfficeHoursIsKeptOnThePbxAndShown() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingAdvanceOptionsActivity advanced = MeTab.click(settings,
                settings.findViewById(R.id.setting_AdvanceOptions_tv), SettingAdvanceOptionsActivity.class);
        SettingAutoSwitchActivity rules = MeTab.click(advanced,
                advanced.findViewById(R.id.setting_auto_switch_tv), SettingAutoSwitchActivity.class);
        SettingAutoSwitchEditActivity edit = MeTab.click(rules,
                rules.findViewById(R.id.ll_office_hour), SettingAutoSwitchEditActivity.class);
        ListView list = edit.findViewById(R.id.lv_auto_switch);
        // performItemClick takes the row view, its position and its id; position 2 is the third
        // entry, which the PBX then holds as away.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Tries.settle();
        assertEquals("away", Pbx.get().extension("1001").getString("presence_office_time_switch"));

        // Both the edit and rules screens are finished, so the rules screen built next is a new
        // instance.
        edit.finish();
        rules.finish();
        SettingAutoSwitchActivity again = Robolectric.buildActivity(SettingAutoSwitchActivity.class).setup().get();
        Tries.settle();
        // The label is compared with the localized presence_away string rather than a literal, so
        // the check does not depend on the locale.
        assertEquals(again.getString(R.string.presence_away),
                ((TextView) again.findViewById(R.id.tv_office_hour_status)).getText().toString());
    }
}
