/*
 * A login with an empty user name must stay on the login screen and show the empty-field prompt
 * for that field.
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
public class LoginEmptyFieldTest {

    @Test
    public void anEmptyUserNameGetsThePrompt() throws Exception {
        LoginActivity activity = Tries.logIn("", "Secret1001", "3631A0000001");
        // No started activity means the login never went on to another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The expected toast formats me_tip_empty with the user-name label, so the prompt names
        // the field that was left empty.
        assertEquals(activity.getString(R.string.me_tip_empty, activity.getString(R.string.login_username1)),
                ShadowToast.getTextOfLatestToast());
    }
}
