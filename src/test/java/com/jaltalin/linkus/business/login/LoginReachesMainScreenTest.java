/*
 * Logging in with the right password for 1001 must start MainActivity.
 */
package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LoginReachesMainScreenTest {

    @Test
    public void theRightPasswordReachesTheMainScreen() throws Exception {
        LoginActivity activity = Tries.logIn("1001", "Secret1001", "3631A0000001");
        // The next started activity is the intent that the login issued. Only its target class is
        // compared.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
