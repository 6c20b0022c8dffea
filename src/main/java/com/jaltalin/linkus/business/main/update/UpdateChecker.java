/*
 * Checks a server for a newer app version, records the latest version in preferences and offers
 * the update in a dialog. checkForUpdate runs requestUpdateInfo off the main thread and shows the
 * result. Accepting the dialog either starts DownloadServices or opens the store page. Static
 * state is shared with the service: pendingUpdate backs the download when the intent carries no
 * model, and downloadPercent feeds its notification. setBetaEnabled and setOverrideVersion change
 * how later requests are built and compared.
 */
package com.jaltalin.linkus.business.main.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.brand.RegionBrandInfo;
import app.request.cache.CacheRequest;
import app.request.cache.CacheResponse;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.AppInfoUtil;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.LoadingDialog;
import com.jaltalin.linkus.model.UpdateMsgModel;

import java.util.Locale;

import log.Logger;
import v4.DownloadHelper;

public class UpdateChecker {
    public static int downloadPercent;
    /**
     * Set each time the download service is started, so the service can still find the model.
     */
    static UpdateMsgModel pendingUpdate;
    /**
     * When non-empty, this is compared instead of the installed version name.
     */
    static private String overrideVersion;
    static private boolean betaEnabled;

    /**
     * With showDialog, the user sees a loading dialog, plus a toast when there is no update or the
     * check fails. Without it, only an available update produces a dialog.
     */
    public static void checkForUpdate(final Activity activity, final boolean showDialog) {
        new BackgroundTask<Void, String, UpdateMsgModel>() {
            LoadingDialog dialog = null;

            @Override
            protected UpdateMsgModel doInBackground(Void... voidArr) {
                return requestUpdateInfo(activity);
            }


            @Override
            protected void onPostExecute(UpdateMsgModel model) {
                if (showDialog) {
                    // The loading dialog is only shown in this mode, and a destroyed activity
                    // skips the dismiss.
                    if (!activity.isDestroyed()) {
                        dialog.dismiss();
                    }
                    if (model != null) {
                        if (model.isNeedToUpdate()) {
                            showUpdateDialog(activity, model);
                        } else {
                            ToastUtils.show(R.string.setting_tip_latest_version);
                        }
                    } else {
                        ToastUtils.show(R.string.nonetworktip_error);
                    }
                } else if(model != null && model.isNeedToUpdate()){
                    showUpdateDialog(activity, model);
                }
            }

            @Override
            protected void onPreExecute() {
                dialog = new LoadingDialog(activity, R.string.setting_update_checking,  true);
                if(showDialog){
                    dialog.show();
                }
            }
        }.executeParallel();
    }

    @Nullable
    private static UpdateMsgModel requestUpdateInfo(Context context) {
        // Request parameters: stage=beta only when beta is enabled, and language cn for a Chinese
        // locale or en for any other.
        CacheRequest<String> request = DownloadHelper.createStringRequest(AppSdk.getUpdateApkUrl());
        String language = getLanguageCode();
        if (betaEnabled) {
            request.addParam("stage", "beta");
        }
        if ("cn".equals(language)) {
            request.addParam("language", "cn");
        } else {
            request.addParam("language", "en");
        }
        CacheResponse response = DownloadHelper.execute(request);
        if (response.isSuccess()) {
            try {
                String body = (String) response.get();
                JSONObject root = JSON.parseObject(body);
                // A missing success field makes the unboxing throw, and the catch turns that into
                // a null result like any other failure.
                if (root.getBoolean("success")) {

                    JSONObject data = root.getJSONObject("response");
                    Logger.info("官网升级信息 完整:" + response.get());

                    String latestVersion = data.getString("version");

                    String description = data.getString("content");

                    String downloadUrl = data.getString("url");
                    String prevVersion = TextUtils.isEmpty(overrideVersion) ? AppInfoUtil.getVersionName(context) : overrideVersion;
                    // The latest version is stored before the comparison, so hasNewVersion and
                    // shouldShowUpdateTip see it even when this check finds no update.
                    SpUtils.putString(context, "appversionupdate", latestVersion);
                    boolean isNeedUpdate = ColorTextUtils.isNewerVersion(latestVersion, prevVersion);

                    UpdateMsgModel updateMsgModel = new UpdateMsgModel();
                    updateMsgModel.setLatestVersion(latestVersion);
                    updateMsgModel.setDescription(description);
                    updateMsgModel.setDownloadFileUrl(downloadUrl);
                    updateMsgModel.setNeedToUpdate(isNeedUpdate);

                    return updateMsgModel;
                }
            } catch (Exception e) {
                Logger.error("checkUpdateApp fail :" + e);
                e.printStackTrace();
            }
        }

        // Null comes back for an unsuccessful response, success false or a parse error; callers
        // treat null as a network failure.
        return null;
    }


    public static void checkUpdateDaily(Activity activity) {
        long appUpdateTime = SpUtils.getLong(activity, "appUpdateTime");
        long currentTime = System.currentTimeMillis();
        // A stored time of 0 means no earlier check. The new time is saved before the check runs,
        // so even a failed check waits a day before the next one.
        if (appUpdateTime == 0L || TimeUtil.isOverOneDay(appUpdateTime, currentTime)) {
            SpUtils.putLong(activity, "appUpdateTime", currentTime);
            checkForUpdate(activity, false);
        }
    }

    private static void startDownloadService(Context activity, UpdateMsgModel model) {
        Intent intent = new Intent(activity, DownloadServices.class);
        intent.putExtra("from", model);
        UpdateChecker.pendingUpdate = model;
        activity.startService(intent);
    }

    private static String getLanguageCode() {
        String languageCodeStr;
        String prefLang = Locale.getDefault().getLanguage();
        // Only a zh default locale maps to cn; any other language, for example fr, asks for en.
        if ("zh".equals(prefLang)) {
            languageCodeStr = "cn";
        } else {
            languageCodeStr = "en";
        }
        return languageCodeStr;
    }

    public static boolean hasNewVersion(Context context){
        String currentVersion = AppInfoUtil.getVersionName(context);
        String latestVersion = SpUtils.getString(context, "appversionupdate", "");
        return ColorTextUtils.isNewerVersion(latestVersion, currentVersion);
    }

    public static boolean shouldShowUpdateTip(Context context){
        String currentVersion = AppInfoUtil.getVersionName(context);
        String latestVersion = SpUtils.getString(context, "appversionupdate", "");
        String alreadySeenVersion = SpUtils.getString(context, "app_version_already_see", "");
        // The tip shows when the stored latest version is newer than the installed one, and either
        // nothing was marked seen or the latest is newer than the seen one. For example, installed
        // 1.0 with latest 1.2 and an empty seen value lets the tip show; once markUpdateSeen
        // stores 1.2, it waits for a later latest version.
        return ColorTextUtils.isNewerVersion(latestVersion, currentVersion) && (TextUtils.isEmpty(alreadySeenVersion) || ColorTextUtils.isNewerVersion(latestVersion, alreadySeenVersion));
    }

    private static void onOkClicked(AlertDialog dialog, Activity activity, UpdateMsgModel model, View v) {
        dialog.dismiss();

        // The China region downloads the file through DownloadServices. Other regions open the
        // app's store page, with an upgrade-failed toast when no activity can handle that intent.
        if (RegionBrandInfo.isChina()) {
            startDownloadService(activity, model);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.android.vending");
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            if (IntentUtils.resolveActivity(activity, intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivity(intent);
            } else {
                ToastUtils.show(R.string.setting_upgrade_failed);
            }
        }
    }

    private static void onCancelClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void setBetaEnabled(boolean enabled) {
        UpdateChecker.betaEnabled = enabled;
    }

    public static void setOverrideVersion(String prevVersion) {
        UpdateChecker.overrideVersion = prevVersion;
    }

    private static void showUpdateDialog(Activity activity, UpdateMsgModel model) {
        // A finishing or destroyed activity cannot host a dialog, so the update prompt is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Logger.info("===应用检测升级弹窗===");
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // default content built on first show.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.layout_upgrade_dialog);
            // The dialog is 320 dp wide with its height following the content; the description
            // scrolls inside its own view.
            window.setLayout(ScreenUtils2.dp2px(activity, 320.0F), WindowManager.LayoutParams.WRAP_CONTENT);
            TextView tvVersion = window.findViewById(R.id.tv_version);
            tvVersion.setText("V" + model.getLatestVersion());
            TextView tvDescription = window.findViewById(R.id.tv_desc);
            tvDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvDescription.setText(model.getDescription());
            window.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClicked(dialog, v));
            window.findViewById(R.id.btn_ok).setOnClickListener(v -> onOkClicked(dialog, activity, model, v));
        }
    }

    public static void markUpdateSeen(Context context) {
        // Copies the latest stored version into the seen key, which hides the tip in
        // shouldShowUpdateTip until a newer latest version is stored.
        SpUtils.putString(context, "app_version_already_see", SpUtils.getString(context, "appversionupdate", ""));
    }
}
