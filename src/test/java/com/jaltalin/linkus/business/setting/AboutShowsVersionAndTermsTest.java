/*
 * Walks from settings to the about screen with the MeTab helpers and checks that the version line
 * starts with the app name. It then opens the terms and privacy pages. Terms must load the
 * region's terms URL in a WebView, and privacy must show who accepted and when.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.GdPrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.brand.RegionBrandInfo;
import cloud.aioc.defaultdialer.R;
import start.MeTab;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AboutShowsVersionAndTermsTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheTermsAndPrivacyPages() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        AboutActivity about = MeTab.click(settings, settings.findViewById(R.id.setting_about_rl), AboutActivity.class);
        String version = ((TextView) about.findViewById(R.id.about_app_version_tv)).getText().toString();
        // The version line must be the app name, a space, then the version. The name is read
        // through the Bugly library's R class.
        assertTrue(version, version.startsWith(about.getString(com.tencent.bugly.R.string.app_name) + " "));

        CommonWebActivity terms = MeTab.click(about, about.findViewById(R.id.about_btn_service_policy), CommonWebActivity.class);
        WebView web = terms.findViewById(R.id.web);
        // getLastLoadedUrl gives the URL last passed to the WebView. It is compared with what
        // RegionBrandInfo gives for this context.
        assertEquals(RegionBrandInfo.getTermsUrl(terms), shadowOf(web).getLastLoadedUrl());

        GdPrActivity policy = MeTab.click(about, about.findViewById(R.id.about_btn_policy), GdPrActivity.class);
        // The title combines the accepting account's name, its email in brackets, and the
        // acceptance time.
        assertEquals("Accepted by Alice Allen(alice@example.com) on 2024-01-02 09:30:00",
                ((TextView) policy.findViewById(R.id.tv_gdpr_title)).getText().toString());
    }
}
