/*
 * After one login, a fresh start of WelcomeActivity must go straight to MainActivity instead of
 * LoginActivity.
 */
package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SecondStartReachesMainTest {

    @Test
    public void aStartAfterLoginGoesStraightToTheMainScreen() throws Exception {
        // The login has to come first, because the same start without it opens LoginActivity, as
        // PrivacyConsentAfterFirstLoginTest shows.
        Tries.logIn("1001", "Secret1001", "3631A0000001");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The check runs after this settle, once the welcome screen has started its next activity.
        Tries.settle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
