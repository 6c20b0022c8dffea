/*
 * Checks that turning on auto answer and saving a ring time of 10 writes auto_answer 1 and
 * auto_answer_ring 10 into extension 1001's settings on the PBX, and that a rebuilt advanced
 * options screen shows 10 as the ring value. The ring time is set on its own screen, reached by
 * tapping the ring value on the advanced screen.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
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
public class AutoAnswerRingIsKeptTest {

    @Test
    public void autoAnswerWithItsRingTimeIsKeptOnThePbxAndShownOnReopening() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingAdvanceOptionsActivity advanced = MeTab.click(settings,
                settings.findViewById(R.id.setting_AdvanceOptions_tv), SettingAdvanceOptionsActivity.class);
        // The auto-answer row must be visible before its box is clicked, so a hidden row fails
        // here rather than as a click that does nothing.
        assertEquals(View.VISIBLE, advanced.findViewById(R.id.cv_auto_answer).getVisibility());
        advanced.findViewById(R.id.cb_auto_answer).performClick();
        Tries.settle();
        AutoAnswerRingActivity ring = MeTab.click(advanced,
                advanced.findViewById(R.id.tv_auto_answer_ring_value), AutoAnswerRingActivity.class);
        ((EditText) ring.findViewById(R.id.et_auto_answer_ring_value)).setText("10");
        // The toolbar's right text acts as the ring screen's save.
        ring.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();
        // Both values sit in the extension's nested settings object, unlike the top-level
        // enb_all_busy_mode.
        assertEquals(1, Pbx.get().extension("1001").getJSONObject("settings").getIntValue("auto_answer"));
        assertEquals(10, Pbx.get().extension("1001").getJSONObject("settings").getIntValue("auto_answer_ring"));

        advanced.finish();
        SettingAdvanceOptionsActivity again = Robolectric.buildActivity(SettingAdvanceOptionsActivity.class).setup().get();
        // No settle is needed here: the rebuilt screen shows "10" straight after setup.
        assertEquals("10", ((TextView) again.findViewById(R.id.tv_auto_answer_ring_value)).getText().toString());
    }
}
