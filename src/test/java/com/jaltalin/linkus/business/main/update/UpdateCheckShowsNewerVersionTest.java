/*
 * Seeds the PBX stub with a newer app version and its release notes, logs in, and checks that the
 * main screen raised a dialog showing both. The dialog is looked for right after the main screen
 * is set up and settled, so the settings must be stored before login.
 */
package com.jaltalin.linkus.business.main.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UpdateCheckShowsNewerVersionTest {

    @Test
    public void theMainScreensDailyCheckOffersANewerVersion() throws Exception {
        Pbx.get().putSetting("app_version", "99.0.0");
        Pbx.get().putSetting("app_release_notes", "Calls switch between devices faster.");
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        Tries.settle();

        // The latest dialog is taken as the prompt. A dialog shown after it would make this pick
        // the wrong one.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The version is shown with a V prefix, so the stored 99.0.0 reads V99.0.0.
        assertEquals("V99.0.0", ((TextView) prompt.getWindow().findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Calls switch between devices faster.",
                ((TextView) prompt.getWindow().findViewById(R.id.tv_desc)).getText().toString());
    }
}
