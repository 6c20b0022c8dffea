/*
 * Turns on a custom server address and port in the login screen's server dialog, then logs in on a
 * new LoginActivity. The setting must still show as enabled, and the field with id et_login_sn
 * must be disabled. The login must still reach MainActivity even though an empty third value is
 * passed.
 */
package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LoginServerSettingsHoldTest {

    @Test
    public void aCustomServerHoldsOnTheNextLoginScreenAndLogsIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be
        // clicked.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.findViewById(R.id.tv_login_configure_server).performClick();
        Tries.settle();
        // The dialog fragment is taken as the first fragment in the manager, which is the one the
        // click just opened.
        Dialog dialog = ((DialogFragment) first.getSupportFragmentManager().getFragments().get(0)).getDialog();
        ((CheckBox) dialog.findViewById(R.id.custom_setting_cb)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.login_local_address_et)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.login_local_port_et)).setText("8111");
        // OK is pressed only after the checkbox and both fields are filled, so the values are
        // saved together.
        dialog.findViewById(R.id.ok_tv).performClick();
        Tries.settle();

        // This is a second, separate LoginActivity, so whatever the first one saved has to outlast
        // that instance.
        LoginActivity next = Tries.logIn("1001", "Secret1001", "");
        // The label text is compared with login_server_enabled to show that the custom server
        // setting held.
        assertEquals(first.getString(R.string.login_server_enabled),
                ((TextView) next.findViewById(R.id.tv_login_configure_server)).getText().toString());
        assertFalse(next.findViewById(R.id.et_login_sn).isEnabled());
        assertEquals(MainActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
