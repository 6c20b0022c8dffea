/*
 * Checks that editing the mobile number in personal info stores it on the Pbx as extension 1001's
 * mobile_number and updates the row. The third property row opens UserPropertySettingActivity,
 * built from the recorded intent. The new number is typed and confirmed there, and the setting
 * screen's result is handed back to personal info.
 */
package com.jaltalin.linkus.business.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;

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
public class PersonalInfoEditsTheMobileTest {

    @Test
    public void aNewMobileNumberIsSavedOnThePbxAndShown() throws Exception {
        MainActivity main = MeTab.open();
        PersonalInfoActivity info = MeTab.click(main, main.findViewById(R.id.tab_me_personal), PersonalInfoActivity.class);
        RecyclerView rows = info.findViewById(R.id.rvUserProperty);
        // Row 2 is taken as the mobile number, and its value is checked before any edit.
        View mobileRow = rows.getChildAt(2);
        assertEquals("13800000001", ((TextView) mobileRow.findViewById(R.id.tvValue)).getText().toString());

        // The click goes to the row's inner ll view, which starts the edit screen.
        mobileRow.findViewById(R.id.ll).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        UserPropertySettingActivity setting = Robolectric.buildActivity(UserPropertySettingActivity.class, edit).setup().get();
        ((EditText) setting.findViewById(R.id.et_property)).setText("13900000009");
        setting.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();
        assertEquals("13900000009", Pbx.get().extension("1001").getString("mobile_number"));

        // After the result is handed back, the row is fetched again with getChildAt, because the
        // list may have bound new views and the earlier mobileRow could be out of date.
        shadowOf(info).receiveResult(edit, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        Tries.settle();
        assertEquals("13900000009", ((TextView) rows.getChildAt(2).findViewById(R.id.tvValue)).getText().toString());
    }
}
