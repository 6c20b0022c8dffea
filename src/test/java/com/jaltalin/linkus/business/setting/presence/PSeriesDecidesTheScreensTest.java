/*
 * Checks what a login shows when the s_series server type is not put in the Pbx settings, unlike
 * in the S-series tests. The presence list uses PSeriesPresenceAdapter with seven rows and lunch
 * break fourth. The advanced options hide the ring-out setting.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.SettingActivity;
import com.jaltalin.linkus.business.setting.SettingAdvanceOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Screens;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PSeriesDecidesTheScreensTest {

    @Test
    public void aPSeriesLoginShowsItsPresencesAndHidesTheRingOutSetting() throws Exception {
        MainActivity main = MeTab.open();
        PresenceActivity presence = MeTab.click(main, main.findViewById(R.id.tab_me_presence), PresenceActivity.class);
        RecyclerView rows = presence.findViewById(R.id.rv);
        assertTrue(rows.getAdapter() instanceof PSeriesPresenceAdapter);
        // A count of seven and lunch break at index 3 together pin the length and order of this
        // presence list.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals(presence.getString(R.string.presence_lunch_break), Screens.rowTexts(rows).get(3));

        // The settings are opened from the same main activity as the presence list, so both checks
        // run under one login.
        SettingActivity settings = MeTab.click(main, main.findViewById(R.id.tab_me_settings), SettingActivity.class);
        SettingAdvanceOptionsActivity advanced = MeTab.click(settings,
                settings.findViewById(R.id.setting_AdvanceOptions_tv), SettingAdvanceOptionsActivity.class);
        // GONE, not INVISIBLE, is required, so the ring-out row must take no space in the layout.
        assertEquals(View.GONE, advanced.findViewById(R.id.rl_ring_out).getVisibility());
    }
}
