/*
 * Logs in, then walks from settings to the account page and presses log out. The login manager
 * must report logged out, and LoginActivity must be the next screen.
 */
package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.SettingActivity;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.LoginManager;
import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LogoutReturnsToLoginTest {

    @Test
    public void loggingOutFromTheAccountsOpensTheLoginScreen() throws Exception {
        // The login comes first so that there is a session for the log-out to end.
        Tries.logIn("1001", "Secret1001", "3631A0000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_account_manager_rl).performClick();
        // The account page is built from the intent the settings row started, so it receives
        // whatever extras that row put in.
        Intent accounts = shadowOf(settings).getNextStartedActivity();
        AccountManagerActivity page = Robolectric.buildActivity(AccountManagerActivity.class, accounts).setup().get();
        page.findViewById(R.id.tv_logout).performClick();
        Tries.settle();

        // The state is checked on the LoginManager singleton, not on any screen.
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
