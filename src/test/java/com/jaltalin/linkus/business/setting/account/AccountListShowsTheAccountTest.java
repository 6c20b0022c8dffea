/*
 * Checks that the account list's first row shows the logged-in extension with its select mark, and
 * that the row's info icon opens a detail screen with extension 1001 and the PBX serial.
 */
package com.jaltalin.linkus.business.setting.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AccountListShowsTheAccountTest {

    @Test
    public void theAccountListShowsTheLoggedInAccountAndItsDetail() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        AccountManagerActivity accounts = MeTab.click(settings,
                settings.findViewById(R.id.setting_account_manager_rl), AccountManagerActivity.class);
        RecyclerView list = accounts.findViewById(R.id.vrl_account_manager);
        View row = list.getChildAt(0);
        // The number text is the localized extension label, a colon, then the number, as in label
        // + ":1001".
        assertEquals(accounts.getString(R.string.contacts_ext) + ":1001",
                ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        // The select mark is visible on the row of the account that is logged in.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_select).getVisibility());

        // The info icon, not the row itself, opens the detail.
        AccountDetailActivity detail = MeTab.click(accounts, row.findViewById(R.id.iv_info), AccountDetailActivity.class);
        assertEquals("1001", ((TextView) detail.findViewById(R.id.tv_extension)).getText().toString());
        assertEquals("3631A0000001", ((TextView) detail.findViewById(R.id.tv_sn)).getText().toString());
    }
}
