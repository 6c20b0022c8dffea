/*
 * Covers the first start and the privacy consent. With no login yet, WelcomeActivity opens
 * LoginActivity. Logging in as 1002, whose record on the Pbx marks the policy as not accepted,
 * starts GdPrActivity. Agreeing there writes "yes" back to the Pbx and finishes the page.
 */
package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.business.WelcomeActivity;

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
public class PrivacyConsentAfterFirstLoginTest {

    @Test
    public void theFirstStartOpensLoginAndAnUnacceptedPolicyIsAskedFor() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen goes to login because no login has been done in this run yet.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The flag is set before logging in, so the login sees "no".
        Pbx.get().extension("1002").put("privacy_policy_accepted", "no");

        Tries.logIn("1002", "Secret1002", "3631A0000001");
        // The consent screen is started from the application, so its intent is read from App
        // rather than from the login activity.
        Intent consent = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(GdPrActivity.class.getName(), consent.getComponent().getClassName());
        GdPrActivity page = Robolectric.buildActivity(GdPrActivity.class, consent).setup().get();
        // This settle runs before the agree click so the page has finished setting up.
        Tries.settle();
        page.findViewById(R.id.btn_agree).performClick();
        Tries.settle();
        // Agreeing writes "yes" back to extension 1002's record on the Pbx.
        assertEquals("yes", Pbx.get().extension("1002").getString("privacy_policy_accepted"));
        assertTrue(page.isFinishing());
    }
}
