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

        assertEquals(screen.getString(R.string.setting_tip_old_empty), save(screen, "", "Linkus1001New", "Linkus1001New"));
        assertEquals(screen.getString(R.string.setting_password_confirm), save(screen, "Linkus1001", "Linkus1001New", "Linkus1001Nex"));
        assertEquals(screen.getString(R.string.setting_password_old1), save(screen, "Linkus9999", "Linkus1001New", "Linkus1001New"));
        assertEquals("Linkus1001", Pbx.get().extension("1001").getString("password"));

        save(screen, "Linkus1001", "Linkus1001New", "Linkus1001New");
        assertEquals("Linkus1001New", Pbx.get().extension("1001").getString("password"));
    }

    /** Types the three fields, taps save and returns the prompt shown (then closes it). */
    private static String save(SettingPasswordActivity screen, String old, String fresh, String confirm) throws Exception {
        ((EditText) screen.findViewById(R.id.setting_current_password_et)).setText(old);
        ((EditText) screen.findViewById(R.id.setting_new_password_et)).setText(fresh);
        ((EditText) screen.findViewById(R.id.setting_confirm_password_et)).setText(confirm);
        screen.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }
}
