/*
 * Checks two refusals on the serial-number reset screen. With the email empty, the send button
 * stays disabled. An email that belongs to another extension raises a dialog with the
 * username-or-email error.
 */
package com.jaltalin.linkus.business.resetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ResetPasswordPromptsTest {

    @Test
    public void anEmptyFieldKeepsSendOffAndAnotherAccountsEmailIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tries.settle();
        login.findViewById(R.id.tv_login_forget_password).performClick();
        Activity reset = Robolectric.buildActivity(ResetPassWordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Tries.settle();

        ((EditText) reset.findViewById(R.id.et_sn)).setText("3631A0000001");
        ((EditText) reset.findViewById(R.id.et_extension)).setText("1001");
        ((EditText) reset.findViewById(R.id.et_email)).setText("");
        // The button is checked right after setText with no settle, so enabling must follow each
        // text change directly.
        assertFalse(reset.findViewById(R.id.btn_send).isEnabled());

        ((EditText) reset.findViewById(R.id.et_email)).setText("bob@example.com");
        // Serial number and extension are unchanged, and only the email now names a different
        // account.
        reset.findViewById(R.id.btn_send).performClick();
        Tries.settle();
        // The error comes as a dialog, and its standard message view holds the text.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(reset.getString(R.string.login_forgetpassword_error_usernameoremail),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }
}
