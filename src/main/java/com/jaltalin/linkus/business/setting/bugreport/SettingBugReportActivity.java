/*
 * Lists five bug-report categories and opens the detail screen for the one tapped. Callers start
 * it either with the active account's login name and PBX identity or with explicit email and data
 * strings. Both go into the extras "email" and "data", which the click listener reads back and
 * forwards unchanged to SettingBugReportDetailActivity.startWithType, together with a type number
 * from 0 to 4.
 */
package com.jaltalin.linkus.business.setting.bugreport;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.AccountModel;

import app.call.AccountManager;

public class SettingBugReportActivity extends ToolBarActivity {

    public SettingBugReportActivity() {
        super(R.layout.activity_setting_bug_report, R.string.feedback_report);
    }

    /**
     * When no account is active the extras are left out, so the detail screen receives a null
     * email and turns the null data into an empty string.
     */
    public static void startWithAccount(Context context) {
        Intent intent = new Intent(context, SettingBugReportActivity.class);

        AccountModel activeAccount = AccountManager.getInstance().getActiveAccount();
        if (activeAccount != null) {
            intent.putExtra("email", activeAccount.getLoginName());
            intent.putExtra("data", activeAccount.getPbxidentify());
        }

        context.startActivity(intent);
    }

    public static void startWithEmailAndData(Context context, String email, String data) {
        Intent intent = new Intent(context, SettingBugReportActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * One listener serves all five rows wired in findView, and the row id picks the type number.
     * For example, tapping bug_report_server_connection sends type 3, while a view with any other
     * id does nothing.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            String email = getIntent().getStringExtra("email");
            String data = getIntent().getStringExtra("data");
            int vId = v.getId();
            if (vId == R.id.bug_report_crash_no_response) {
                SettingBugReportDetailActivity.startWithType(activity, 0, email, data);
            } else if (vId == R.id.bug_report_voice_communication) {
                SettingBugReportDetailActivity.startWithType(activity, 1, email, data);
            } else if (vId == R.id.bug_report_telephone_answering) {
                SettingBugReportDetailActivity.startWithType(activity, 2, email, data);
            } else if (vId == R.id.bug_report_server_connection) {
                SettingBugReportDetailActivity.startWithType(activity, 3, email, data);
            } else if (vId == R.id.bug_report_other) {
                SettingBugReportDetailActivity.startWithType(activity, 4, email, data);
            }
        }
    };

    @Override
    public void findView() {
        findViewById(R.id.bug_report_crash_no_response).setOnClickListener(clickListener);
        findViewById(R.id.bug_report_voice_communication).setOnClickListener(clickListener);
        findViewById(R.id.bug_report_telephone_answering).setOnClickListener(clickListener);
        findViewById(R.id.bug_report_server_connection).setOnClickListener(clickListener);
        findViewById(R.id.bug_report_other).setOnClickListener(clickListener);
    }
}
