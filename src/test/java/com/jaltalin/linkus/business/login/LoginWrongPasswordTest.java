/*
 * A wrong password for 1001 must keep the user on the login screen and show the failure toast with
 * the returned code.
 */
package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LoginWrongPasswordTest {

    @Test
    public void aWrongPasswordStaysWithTheCodesError() throws Exception {
        LoginActivity activity = Tries.logIn("1001", "wrong", "3631A0000001");
        // A null next intent means no screen was opened after the failed attempt.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The code is filled into login_tip_loginfailed as a string, so the toast must carry
        // exactly "-101".
        assertEquals(activity.getString(R.string.login_tip_loginfailed, "-101"),
                ShadowToast.getTextOfLatestToast());
    }
}
