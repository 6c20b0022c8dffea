/*
 * Checks that ticking the all-busy box on the advanced options screen sets enb_all_busy_mode to 1
 * at the top level of extension 1001 on the PBX, and that a newly built advanced options screen
 * shows the box as checked. The path runs from settings through MeTab.click into advanced options,
 * then the screen is finished and a fresh one is set up.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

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
public class AllBusyModeIsKeptTest {

    @Test
    public void theAllBusyModeIsSetOnThePbxAndCheckedOnReopening() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingAdvanceOptionsActivity advanced = MeTab.click(settings,
                settings.findViewById(R.id.setting_AdvanceOptions_tv), SettingAdvanceOptionsActivity.class);
        advanced.findViewById(R.id.cb_all_busy).performClick();
        Tries.settle();
        // The flag is read straight off the extension object, not from its nested settings object.
        assertEquals(1, Pbx.get().extension("1001").getIntValue("enb_all_busy_mode"));

        advanced.finish();
        // A new instance built from scratch, so its checked state has to come from stored or
        // fetched data rather than the old screen's view.
        SettingAdvanceOptionsActivity again = Robolectric.buildActivity(SettingAdvanceOptionsActivity.class).setup().get();
        Tries.settle();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_all_busy)).isChecked());
    }
}
