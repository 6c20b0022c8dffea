/*
 * Checks that Help and Feedback's report-bug button opens the bug report screen with the logged-in
 * account's extension and PBX serial passed in its intent.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.bugreport.SettingBugReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HelpOpensTheBugReportTest {

    @Test
    public void helpAndFeedbackOpensTheBugReportForTheAccount() throws Exception {
        MainActivity main = MeTab.open();
        HelpAndFeedbackActivity help = MeTab.click(main, main.findViewById(R.id.tab_me_help), HelpAndFeedbackActivity.class);
        SettingBugReportActivity report = MeTab.click(help, help.findViewById(R.id.btn_report_bug), SettingBugReportActivity.class);
        // The extension goes in the email extra and the serial in the data extra, both from the
        // login that MeTab.open performs.
        assertEquals("1001", report.getIntent().getStringExtra("email"));
        assertEquals("3631A0000001", report.getIntent().getStringExtra("data"));
    }
}
