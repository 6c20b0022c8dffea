package com.jaltalin.linkus.business.setting.bugreport;

import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.HelpAndFeedbackActivity;

import cloud.aioc.defaultdialer.R;
import start.MeTab;

/** What a person does to reach a bug report's form: Me tab, help and feedback, report a bug, a category. */
final class BugReportTries {

    private BugReportTries() {
    }

    /** Logs in as 1001 and opens the report form of the category button with this id. */
    static SettingBugReportDetailActivity form(int categoryId) throws InterruptedException {
        MainActivity main = MeTab.open();
        HelpAndFeedbackActivity help = MeTab.click(main, main.findViewById(R.id.tab_me_help), HelpAndFeedbackActivity.class);
        SettingBugReportActivity report = MeTab.click(help, help.findViewById(R.id.btn_report_bug), SettingBugReportActivity.class);
        return MeTab.click(report, report.findViewById(categoryId), SettingBugReportDetailActivity.class);
    }
}
