/*
 * Checks the version check when the PBX stub offers nothing newer. After login, no shown dialog
 * may hold the version field. The manual check, reached through the Me tab, settings and the about
 * screen, must then toast the latest-version text. Each screen is built by hand from the intent
 * its predecessor started, because Robolectric does not launch started activities.
 */
package com.jaltalin.linkus.business.main.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.AboutActivity;
import com.jaltalin.linkus.business.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UpdateCheckFindsNoNewerVersionTest {

    @Test
    public void withNothingNewerTheMainScreenStaysQuietAndAboutSaysLatest() throws Exception {
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        Activity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Tries.settle();
        // Other dialogs may be showing, but none may hold the view that the update prompt uses for
        // the version. The loop also passes when no dialog is shown at all.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown.getWindow().findViewById(R.id.tv_version) == null);
        }

        LinearLayout tabs = main.findViewById(R.id.ll_main_tabs);
        // The last child of the tab strip is taken as the Me tab, so reordering the tabs would
        // send this click elsewhere.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Tries.settle();
        main.findViewById(R.id.tab_me_settings).performClick();
        Activity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.setting_about_rl).performClick();
        // The intent is taken before AboutActivity is built, because getNextStartedActivity
        // removes it from the shadow's list.
        Intent about = shadowOf(settings).getNextStartedActivity();
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutScreen.findViewById(R.id.about_btn_checkout_update).performClick();
        Tries.settle();
        // Only the newest toast is read, so a later toast would replace the one checked here.
        assertEquals(aboutScreen.getString(R.string.setting_tip_latest_version), ShadowToast.getTextOfLatestToast());
    }
}
