/*
 * Checks the password screen's prompts: an empty old password, a confirm that does not match, and
 * a wrong old password each show their own dialog and leave the PBX password unchanged, while a
 * right set changes it. The save helper fills the three fields, taps save and reads the dialog
 * that appears.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PasswordChangePromptsTest {

    @Test
    public void anEmptyWrongOrMismatchedPasswordIsPromptedAndARightOneChangesIt() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingPasswordActivity screen = MeTab.click(settings,
                settings.findViewById(R.id.setting_password_tv), SettingPasswordActivity.class);

        // The empty old password is prompted even though new and confirm match.
        assertEquals(screen.getString(R.string.setting_tip_old_empty), save(screen, "", "Secret1001New", "Secret1001New"));
        // Confirm differs from new only in its last letter; that mismatch is prompted even with
        // the right old password.
        assertEquals(screen.getString(R.string.setting_password_confirm), save(screen, "Secret1001", "Secret1001New", "Secret1001Nex"));
        // A wrong old password with matching new ones gets the old-password prompt.
        assertEquals(screen.getString(R.string.setting_password_old1), save(screen, "Secret9999", "Secret1001New", "Secret1001New"));
        // None of the three refused saves changed the password held on the PBX.
        assertEquals("Secret1001", Pbx.get().extension("1001").getString("password"));

        // The return value is not checked; it may be null when no dialog is showing.
        save(screen, "Secret1001", "Secret1001New", "Secret1001New");
        assertEquals("Secret1001New", Pbx.get().extension("1001").getString("password"));
    }

    /** Types the three fields, taps save and returns the prompt shown (then closes it). */
    private static String save(SettingPasswordActivity screen, String old, String fresh, String confirm) throws Exception {
        ((EditText) screen.findViewById(R.id.setting_current_password_et)).setText(old);
        ((EditText) screen.findViewById(R.id.setting_new_password_et)).setText(fresh);
        ((EditText) screen.findViewById(R.id.setting_confirm_password_et)).setText(confirm);
        // The toolbar's right text is the save control.
        screen.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();
        // getLatestDialog can still return an earlier, dismissed dialog; the isShowing check
        // counts that as no prompt and returns null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissing leaves no dialog showing, so the next call cannot take this prompt for its
        // own.
        dialog.dismiss();
        return message;
    }
}
