package com.jaltalin.linkus.business.setting.account;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.SwitchLoginActivity;
import com.jaltalin.linkus.business.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.call.AccountManager;
import app.call.LoginManager;
import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AccountAddSwitchDeleteTest {

    @Test
    public void anAddedAccountIsListedSwitchedBackFromAndDeleted() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        AccountManagerActivity accounts = MeTab.click(settings,
                settings.findViewById(R.id.setting_account_manager_rl), AccountManagerActivity.class);
        RecyclerView list = accounts.findViewById(R.id.vrl_account_manager);
        SwitchLoginActivity add = MeTab.click(accounts, list.getChildAt(1), SwitchLoginActivity.class);
        ((EditText) add.findViewById(R.id.et_login_username)).setText("1002");
        ((EditText) add.findViewById(R.id.et_login_password)).setText("Linkus1002");
        ((EditText) add.findViewById(R.id.et_login_sn)).setText("3631A0000001");
        add.findViewById(R.id.btn_login).performClick();
        Tries.settle();
        assertEquals("1002", LoginManager.getInstance().getLoginResultModel().getUserName());

        AccountManagerActivity again = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        RecyclerView rows = again.findViewById(R.id.vrl_account_manager);
        assertEquals(3, rows.getAdapter().getItemCount());
        int other = "1001".equals(((AccountAdapter) rows.getAdapter()).getData().get(0).getExtension()) ? 0 : 1;
        rows.getChildAt(other).performClick();
        Tries.settle();
        assertEquals("1001", LoginManager.getInstance().getLoginResultModel().getUserName());

        rows.getChildAt(1 - other).performLongClick();
        Tries.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tries.settle();
        assertEquals(1, AccountManager.getInstance().getAccountList().size() - 1);
    }
}
