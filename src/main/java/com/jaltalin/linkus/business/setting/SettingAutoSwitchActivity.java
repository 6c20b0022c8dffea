/*
 * Shows the presence status chosen for each of four time periods and opens an editor for a period
 * when its row is tapped. On every resume, initData loads the current user's presence info in a
 * background task behind a progress dialog and copies its four switch values into fields.
 * showStatus then turns each value into a label and attaches the row click handlers. Each handler
 * passes the same bundle of all four values to SettingAutoSwitchEditActivity, together with the
 * period's title and a code from 5 to 8.
 */
package com.jaltalin.linkus.business.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.call.PresenceManager;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.model.PSeriesUserInfo;

import java.util.Arrays;

public class SettingAutoSwitchActivity extends ToolBarActivity {

    /**
     * Parallel arrays: the key at index i of statusKeys is shown with the string resource at index
     * i of statusLabels, so both must keep the same order and length. For example, "away" at index
     * 2 shows presence_away.
     */
    private static int[] statusLabels;
    private static String[] statusKeys;

    static {
        statusLabels = new int[]{
                R.string.settings_presence_conditional_status_disabled,
                R.string.presence_available,
                R.string.presence_away,
                R.string.presence_dnd,
                R.string.presence_lunch_break,
                R.string.presence_business_trip,
                R.string.settings_presence_off_work
        };
        statusKeys = new String[]{
                "disable",
                "available",
                "away",
                "do_not_disturb",
                "launch",
                "business_trip",
                "off_work"};
    }

    private LinearLayout officeHourLayout, breakTimeLayout, holidayLayout, offWorkLayout;
    private TextView officeHourStatusText, breakTimeStatusText, holidayStatusText, offWorkStatusText;
    /**
     * Switch values for each period, empty until initData loads them; an empty or unknown value
     * matches no key.
     */
    private String breakTimeSwitch = "";
    private String holidaySwitch = "";
    private String officeTimeSwitch = "";
    private String otherTimeSwitch = "";

    public SettingAutoSwitchActivity() {
        super(R.layout.activity_auto_switch, R.string.settings_presence_conditional_auto_switch);
    }

    /**
     * Opens the editor titled for office hours with code 5; the break-time, holiday and other-time
     * handlers below pass 6, 7 and 8.
     */
    private void onOfficeHourClick(Bundle bundle, View view) {
        SettingAutoSwitchEditActivity.start(activity, R.string.settings_presence_conditional_office_hour, 5, bundle);
    }

    private void onBreakTimeClick(Bundle bundle, View view) {
        SettingAutoSwitchEditActivity.start(activity, R.string.settings_presence_conditional_break_time, 6, bundle);
    }

    private void onHolidayClick(Bundle bundle, View view) {
        SettingAutoSwitchEditActivity.start(activity, R.string.settings_presence_conditional_holiday, 7, bundle);
    }

    private void onOtherTimeClick(Bundle bundle, View view) {
        SettingAutoSwitchEditActivity.start(activity, R.string.settings_presence_conditional_other_time, 8, bundle);
    }

    /**
     * Each value is looked up in statusKeys, and a miss (index -1) leaves that row's text as it
     * was. The row listeners are attached only here, so the rows have no handler from this class
     * until the first load finishes. Every later load replaces the handlers with ones carrying a
     * fresh bundle.
     */
    private void showStatus() {
        int officeTimeIndex = Arrays.asList(statusKeys).indexOf(officeTimeSwitch);
        if (officeTimeIndex > -1) {
            int officeTimeStatusTextId = statusLabels[officeTimeIndex];
            officeHourStatusText.setText(officeTimeStatusTextId);
        }

        int breakTimeIndex = Arrays.asList(statusKeys).indexOf(breakTimeSwitch);
        if (breakTimeIndex > -1) {
            int breakTimeStatusTextId = statusLabels[breakTimeIndex];
            breakTimeStatusText.setText(breakTimeStatusTextId);
        }

        int holidayIndex = Arrays.asList(statusKeys).indexOf(holidaySwitch);
        if (holidayIndex > -1) {
            int holidayStatusTextId = statusLabels[holidayIndex];
            holidayStatusText.setText(holidayStatusTextId);
        }

        int otherTimeIndex = Arrays.asList(statusKeys).indexOf(otherTimeSwitch);
        if (otherTimeIndex > -1) {
            int otherTimeStatusTextId = statusLabels[otherTimeIndex];
            offWorkStatusText.setText(otherTimeStatusTextId);
        }

        Bundle bundle = new Bundle();
        bundle.putString("presence_break_time_switch", breakTimeSwitch);
        bundle.putString("presence_holiday_switch", holidaySwitch);
        bundle.putString("presence_office_time_switch", officeTimeSwitch);
        bundle.putString("presence_other_time_switch", otherTimeSwitch);

        officeHourLayout.setOnClickListener(view -> onOfficeHourClick(bundle, view));
        breakTimeLayout.setOnClickListener(view -> onBreakTimeClick(bundle, view));
        holidayLayout.setOnClickListener(view -> onHolidayClick(bundle, view));
        offWorkLayout.setOnClickListener(view -> onOtherTimeClick(bundle, view));
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingAutoSwitchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * When no user info is cached, the background step requests a presence refresh and returns -1.
     * onPostExecute does not read that result and fetches the user info again.
     */
    private void initData() {
        new BackgroundTask<Void, Void, java.lang.Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_loading);
            }

            @Override
            protected java.lang.Integer doInBackground(Void... params) {
                if (PresenceManager.getInstance().getCurrentUserInfo() == null) {
                    PresenceManager.getInstance().refreshPresence();
                    return -1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(java.lang.Integer result) {
                closeProgressDialogDelay();
                PSeriesUserInfo any = PresenceManager.getInstance().getCurrentUserInfo();
                breakTimeSwitch = any.getPresence_break_time_switch();
                holidaySwitch = any.getPresence_holiday_switch();
                officeTimeSwitch = any.getPresence_office_time_switch();
                otherTimeSwitch = any.getPresence_other_time_switch();
                showStatus();
            }
        }.executeParallel();
    }

    @Override
    public void findView() {
        officeHourLayout = findViewById(R.id.ll_office_hour);
        breakTimeLayout = findViewById(R.id.ll_break_time);
        holidayLayout = findViewById(R.id.ll_holiday);
        offWorkLayout = findViewById(R.id.ll_off_work);
        officeHourStatusText = findViewById(R.id.tv_office_hour_status);
        breakTimeStatusText = findViewById(R.id.tv_break_time_status);
        holidayStatusText = findViewById(R.id.tv_holiday_status);
        offWorkStatusText = findViewById(R.id.tv_off_work_status);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume shows values changed in the edit screen when the user returns.
        initData();
    }

}
