/*
 * Checks that adding extension 1002 from the account list logs it in and lists it, and that
 * tapping the 1001 row switches back. The list is opened, AccountTries.add logs 1002 in and opens
 * its main screen, and the list is opened again from there.
 */
package com.jaltalin.linkus.business.setting.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.LoginManager;
import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AddAndSwitchAccountTest {

    @Test
    public void anAddedAccountLogsInAndTappingTheFirstSwitchesBack() throws Exception {
        AccountManagerActivity accounts = AccountTries.accounts(
                AccountTries.add(AccountTries.accounts(MeTab.open()), "1002", "Secret1002"));
        assertEquals("1002", LoginManager.getInstance().getLoginResultModel().getUserName());
        RecyclerView list = accounts.findViewById(R.id.vrl_account_manager);
        // Three items: the two accounts plus the add row that AccountTries.add taps as the last
        // child.
        assertEquals(3, list.getAdapter().getItemCount());

        // The row is found by its shown text, the extension label followed by ":1001".
        Screens.tap(list, accounts.getString(R.string.contacts_ext) + ":1001");
        Tries.settle();
        // Switching starts WelcomeActivity and makes 1001 the logged-in user again.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", LoginManager.getInstance().getLoginResultModel().getUserName());
    }
}
