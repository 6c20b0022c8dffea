/*
 * Resets a password through the address tab. From login's forgotten-password link it builds
 * ResetPassWordActivity, finds the tab by its visible title, fills the PBX address, port,
 * extension and email on IPAuthPassWordFragment, and sends. The PBX stub must then hold a reset
 * code for the extension, and the tip must name the masked email.
 */
package com.jaltalin.linkus.business.resetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
public class ResetPasswordByAddressTest {

    @Test
    public void theAddressTabSendsTheCodeForTheAccountAtThatPbx() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tries.settle();
        login.findViewById(R.id.tv_login_forget_password).performClick();
        FragmentActivity reset = Robolectric.buildActivity(ResetPassWordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Tries.settle();
        // The tab is searched by its title text from the decor view down. The view pressed is the
        // nearest one at or above that text with a click listener.
        tab(reset.getWindow().getDecorView(), reset.getString(R.string.login_forgetpassword_ipandports)).performClick();
        Tries.settle();

        // ip stays null if no IPAuthPassWordFragment is found, so the first findViewById below
        // would then fail.
        View ip = null;
        // The tabs are child fragments of the activity's first fragment. If several match, the
        // last one wins.
        for (Fragment tab : reset.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            ip = tab instanceof IPAuthPassWordFragment ? tab.getView() : ip;
        }
        ((EditText) ip.findViewById(R.id.et_locale_ip)).setText("127.0.0.1");
        ((EditText) ip.findViewById(R.id.et_locale_port)).setText("8111");
        ((EditText) ip.findViewById(R.id.et_extension)).setText("1002");
        // The domain holds the user name too: only the user name is masked.
        Pbx.get().extension("1002").put("email_addr", "bob@bobcat.example");
        ((EditText) ip.findViewById(R.id.et_email)).setText("bob@bobcat.example");
        ip.findViewById(R.id.btn_send).performClick();
        Tries.settle();

        // Only the presence of a reset code is checked, not its value.
        assertNotNull(Pbx.get().extension("1002").getString("reset_code"));
        // The expected tip is built from the same string resource, with the masked address as its
        // argument.
        assertEquals(reset.getString(R.string.login_forgetpassword_verification_sendemail, "***@bobcat.example"),
                ((TextView) reset.findViewById(R.id.tv_auth_pwd_tip)).getText().toString());
    }

    /**
     * Depth-first search for the first TextView whose text equals title. It returns that view or
     * its nearest ancestor with a click listener, or null when no view matches.
     */
    private static View tab(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            // Parents are climbed until one has a listener. If none does, the cast fails once the
            // parent is no longer a View.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried in order and the first hit is returned, so an earlier match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tab(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
