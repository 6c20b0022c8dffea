package com.jaltalin.linkus.business.setting.account;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.business.login.SwitchLoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.SettingActivity;

import cloud.aioc.defaultdialer.R;
import start.MeTab;

/** What a person does with the account list: open it from the Me tab's settings, add an account. */
final class AccountTries {

    private AccountTries() {
    }

    /** Opens the account list from the settings of the main screen's Me tab. */
    static AccountManagerActivity accounts(MainActivity main) throws InterruptedException {
        SettingActivity settings = MeTab.click(MeTab.tap(main), main.findViewById(R.id.tab_me_settings), SettingActivity.class);
        return MeTab.click(settings, settings.findViewById(R.id.setting_account_manager_rl), AccountManagerActivity.class);
    }

    /** Taps the list's add row, logs the account in on the SN of the stand-in PBX and opens its main screen. */
    static MainActivity add(AccountManagerActivity accounts, String user, String password) throws InterruptedException {
        RecyclerView list = accounts.findViewById(R.id.vrl_account_manager);
        SwitchLoginActivity login = MeTab.click(accounts, list.getChildAt(list.getChildCount() - 1), SwitchLoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        EditText passwordInput = login.findViewById(R.id.et_login_password);
        passwordInput.requestFocus();
        passwordInput.setText(password);
        ((EditText) login.findViewById(R.id.et_login_sn)).setText("3631A0000001");
        return MeTab.click(login, login.findViewById(R.id.btn_login), MainActivity.class);
    }
}
