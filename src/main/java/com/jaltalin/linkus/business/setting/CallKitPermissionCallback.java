/*
 * Handles the result of the runtime permission request made before call kit is turned on. A denial
 * unticks the settings screen's call kit checkbox. Approval logs an analytics event, enables call
 * kit and saves the "Call_kit" flag, which the screen reads back to restore the box when it opens.
 */
package com.jaltalin.linkus.business.setting;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.callkit.CallKitHelper;
import com.jaltalin.linkus.libs.utils.SpUtils;

import java.util.List;

import permission.PermissionHelper;

class CallKitPermissionCallback implements PermissionHelper.PermissionCallback {
    /**
     * Screen whose checkbox is unticked on denial and which serves as the context for enabling and
     * saving.
     */
    final SettingAdvanceOptionsActivity settingActivity;

    CallKitPermissionCallback(SettingAdvanceOptionsActivity activity) {
        this.settingActivity = activity;
    }

    @Override
    public void onFailure(List<String> list) {
        this.settingActivity.callKitCheck.setChecked(false);
    }

    @Override
    public void onSuccessful(List<String> list) {
        FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_enable_callkit", null);
        CallKitHelper.enable(this.settingActivity);
        SpUtils.putValue(this.settingActivity, "Call_kit", true);
    }
}
