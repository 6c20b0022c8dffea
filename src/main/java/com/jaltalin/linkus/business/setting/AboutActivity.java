package com.jaltalin.linkus.business.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.business.main.update.UpdateChecker;
import com.jaltalin.linkus.databinding.ActivityAboutBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.AppInfoUtil;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.model.LoginResultModel;

import app.call.LoginManager;

import app.brand.RegionBrandInfo;

import log.Logger;

public class AboutActivity extends ToolBarBindingActivity<ActivityAboutBinding> {

    private TextView versionText;

    private TextView checkUpdateButton;

    private TextView policyButton;

    private TextView servicePolicyButton;

    private BadgeView updateBadge;

    public AboutActivity() {
        super(R.string.setting_about);
    }

    /**
     * Runs when the dialog's button is tapped. It hides the keyboard, enables beta updates and
     * passes the typed text to UpdateChecker as the override version. Empty text is passed on as
     * it is, and nothing is checked.
     */
    private void confirmCustomVersion(CleanAbleEditText customEdittext, Dialog dialog, View view) {
        KeyboardUtils.hideSoftInput(context);
        String customVersion = customEdittext.getText().toString();
        UpdateChecker.setBetaEnabled(true);
        UpdateChecker.setOverrideVersion(customVersion);
        dialog.dismiss();
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityAboutBinding.inflate(getLayoutInflater());
    }

    /**
     * Builds the hidden override-version dialog. It can only be dismissed by back or by its
     * button, not by touching outside. If no inflater service is returned, nothing is shown.
     */
    public void showCustomVersionDialog() {

        Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.layout_update_setting, null);
            LinearLayout customContainer = (LinearLayout) view.findViewById(R.id.ll_custom);
            CleanAbleEditText customEdittext = (CleanAbleEditText) view.findViewById(R.id.version_et);
            TextView btnCancel = (TextView) view.findViewById(R.id.ok_tv);
            // Gives focus to the container so it does not land on the version field when the
            // dialog opens.
            customContainer.setFocusable(true);
            customContainer.requestFocus();
            customContainer.setFocusableInTouchMode(true);
            customContainer.requestFocusFromTouch();

            btnCancel.setOnClickListener(view1 -> confirmCustomVersion(customEdittext, dialog, view1));

            dialog.setContentView(view);
            dialog.show();
        }

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void findView() {
        versionText = getBinding().aboutAppVersionTv;
        checkUpdateButton = getBinding().aboutBtnCheckoutUpdate;
        policyButton = getBinding().aboutBtnPolicy;
        servicePolicyButton = getBinding().aboutBtnServicePolicy;
        updateBadge = getBinding().badgeUpdate;

        // The privacy policy button shows only when a login result exists, the service is allowed
        // for it, and it carries a non-empty privacy policy value.
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();

        if (loginResultModel == null) {
            policyButton.setVisibility(View.GONE);
        } else if (RegionBrandInfo.canUseService(loginResultModel) && !TextUtils.isEmpty(loginResultModel.getShowPrivacyPolicy())) {
            policyButton.setVisibility(View.VISIBLE);
        } else {
            policyButton.setVisibility(View.GONE);
        }

        // The update button and its badge are shown together, and only in the private cloud
        // flavor.
        if (RegionBrandInfo.isPrivateCloudFlavor()) {
            checkUpdateButton.setVisibility(View.VISIBLE);
            updateBadge.setVisibility(View.VISIBLE);
        } else {
            checkUpdateButton.setVisibility(View.GONE);
            updateBadge.setVisibility(View.GONE);
        }

        if (RegionBrandInfo.isRestrictedPlan()) {
            servicePolicyButton.setVisibility(View.VISIBLE);
        } else {
            servicePolicyButton.setVisibility(View.GONE);
        }

        String appName = getResources().getString(com.tencent.bugly.R.string.app_name);
        versionText.setText(appName + " " + AppInfoUtil.getVersionName(context));
        getBinding().tvCopyright.setText(RegionBrandInfo.getCopyrightText());
        setListener();

        // The badge reads "New" when UpdateChecker reports a newer version, and is otherwise
        // blank.
        boolean hasNewVersion = UpdateChecker.hasNewVersion(this);
        updateBadge.setBadgeText(hasNewVersion ? "New" : "");
    }

    public void setListener() {
        checkUpdateButton.setOnClickListener(view -> {
            if (NetworkUtils2.isNetworkConnected(context)) {
                // Updates are checked only with a network connection; without one, a toast is
                // shown.
                UpdateChecker.checkForUpdate(activity, true);
            } else {
                showToast(R.string.nonetworktip_error);
            }
        });
        policyButton.setOnClickListener(view -> {
            // In China the policy opens as CommonWebActivity type 1 (the privacy policy URL);
            // elsewhere it opens the GDPR screen.
            if (RegionBrandInfo.isChina()) {
                CommonWebActivity.start(context, 1);
            } else {
                GdPrActivity.start(context, 0, false);
            }

        });
        servicePolicyButton.setOnClickListener(view -> CommonWebActivity.start(AboutActivity.this, 2));
        versionText.setOnClickListener(new View.OnClickListener() {
            // A sliding window holding the uptime timestamps of the last ten taps; slots not yet
            // filled hold 0.
            long[] hits = new long[10];

            @Override
            public void onClick(View view) {
                // Shifts the window left and writes the newest tap at the end, so hits[0] is the
                // tenth tap back. For example, taps at 0, 400, … 3600 ms leave hits[0]=0, which is
                // at least 3600-5000, so the dialog opens.
                System.arraycopy(hits, 1, hits, 0, hits.length - 1);
                hits[hits.length - 1] = SystemClock.uptimeMillis();
                if (hits[0] >= (SystemClock.uptimeMillis() - 5000)) {
                    Logger.info("您已在[5000]ms内连续点击【" + hits.length + "】次了！！！");
                    showCustomVersionDialog();
                }

            }
        });
    }
}
