/*
 * Runs the full serial-number reset. It sends a code for an extension and its email, reads the
 * code the PBX stub saved, and enters it. It then sets and confirms a new password and saves. The
 * screen must finish with RESULT_OK, and the stub must accept the new password.
 */
package com.jaltalin.linkus.business.resetpwd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ResetPasswordBySerialNumberTest {

    @Test
    public void theEmailedCodeSetsANewPasswordThatLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tries.settle();
        login.findViewById(R.id.tv_login_forget_password).performClick();
        // The intent is read once and kept, because a second read would find the shadow's list
        // empty.
        Intent started = shadowOf(login).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ResetPassWordActivity.class, started).setup().get();
        Tries.settle();

        ((EditText) reset.findViewById(R.id.et_sn)).setText("3631A0000001");
        ((EditText) reset.findViewById(R.id.et_extension)).setText("1001");
        ((EditText) reset.findViewById(R.id.et_email)).setText("alice@example.com");
        reset.findViewById(R.id.btn_send).performClick();
        Tries.settle();

        // The code the stub saved for the extension is entered just as a user would enter the
        // emailed one.
        String code = Pbx.get().extension("1001").getString("reset_code");
        ((EditText) reset.findViewById(R.id.et_auth_code)).setText(code);
        // All three steps stay in one activity: the code field and then the new-password fields
        // are found on the same reset screen.
        reset.findViewById(R.id.btn_next).performClick();
        Tries.settle();

        ((EditText) reset.findViewById(R.id.et_new_pwd)).setText("NewPass1001");
        ((EditText) reset.findViewById(R.id.et_confirm_pwd)).setText("NewPass1001");
        reset.findViewById(R.id.btn_save).performClick();
        Tries.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Pbx.LOGIN_OK is the stub's success result for authenticate, so the new password has
        // replaced the old one.
        assertEquals(Pbx.LOGIN_OK, Pbx.get().authenticate("1001", "NewPass1001"));
    }
}
