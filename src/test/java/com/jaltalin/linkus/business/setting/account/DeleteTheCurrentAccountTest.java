/*
 * Checks that long-pressing the logged-in account in the list and confirming the dialog logs out,
 * opens the login screen and leaves no accounts stored. The confirmation is read through
 * Robolectric's latest dialog and accepted with its positive button.
 */
package com.jaltalin.linkus.business.setting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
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
public class DeleteTheCurrentAccountTest {

    @Test
    public void deletingTheLoggedInAccountLogsOutAndForgetsIt() throws Exception {
        AccountManagerActivity accounts = AccountTries.accounts(MeTab.open());
        RecyclerView list = accounts.findViewById(R.id.vrl_account_manager);
        // The first row is the logged-in account; its long press brings up the confirmation that
        // the next line accepts.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tries.settle();

        // Deleting the current account leads to LoginActivity, not to another account's screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // With 1001 the only account, the stored list ends up empty.
        assertTrue(AccountManager.getInstance().getAccountList().isEmpty());
    }
}
