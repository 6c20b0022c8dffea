/*
 * Shows the privacy policy in a WebView and records whether the user agrees or refuses. findView
 * reads the display type and the 409 flag from the intent and sets needsGdpr from the login
 * result's server type. It then calls loadData, which fetches the policy on a background thread
 * and loads privacypolicy.html from the app files path as a file URL. There are two ways to fetch
 * it: download from a URL the SDK supplies, or ask the SDK for the policy block. Agreeing sends
 * the acceptance with retries, updates the cached login result and closes or restarts screens;
 * refusing may notify the server, then logs out. The type extra decides whether the title and back
 * navigation are available or the agree/refuse buttons appear instead.
 */
package com.jaltalin.linkus.business;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.RecordManager;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.LoginManager;
import app.call.LogoutManager;
import app.call.SdkHolder;
import app.brand.RegionBrandInfo;
import app.extension.sync.ExtensionManager;
import app.manager.AppManager;
import app.manager.ErrorReporter;

import log.Logger;

import java.io.File;

/**
 * 隐私政策
 */
public class GdPrActivity extends ToolBarActivity {

    /**
     * Display mode from the "type" extra: 0 keeps the title and back navigation; 1 hides both and
     * shows the agree/refuse buttons once the page loads. It stays -1 when the extra is absent,
     * and then back is ignored and no buttons appear.
     */
    private int type = -1;
    /**
     * True when opened with the "IS409" extra; the login result then comes from the intent's
     * "data" extra instead of LoginManager, and agreeing only closes this screen.
     */
    private boolean is409;

    private WebView webView;
    private TextView titleView;
    private LinearLayout buttonLayout;
    private Button agreeButton;

    /**
     * Written on the background thread in loadData (and by the download callback); an empty value
     * after that step means the policy could not be obtained.
     */
    private String htmlUrl;
    /**
     * Chooses the policy type sent on agreement (1 when true, 0 otherwise) and whether the
     * confirmation-time title is fetched.
     */
    private boolean needsGdpr;

    public GdPrActivity() {
        super(R.layout.activity_gd_pr, R.string.setting_ppa);
    }

    @Override
    public void findView() {
        // type 0 表示显示标题   1表示不显示标题
        type = getIntent().getIntExtra("type", -1);
        // In the 409 flow the caller passes the login result in the intent, so it is read from
        // there rather than from LoginManager.
        is409 = getIntent().getBooleanExtra("IS409", false);
        webView = findViewById(R.id.wv_content);
        titleView = findViewById(R.id.tv_gdpr_title);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(webViewClient);

        buttonLayout = findViewById(R.id.ll_btn);
        agreeButton = findViewById(R.id.btn_agree);
        if (type == 1) {
            showBack(false);
            titleView.setVisibility(View.GONE);
        }

        LoginResultModel loginResultModel = is409 ? IntentUtils.getSerializableExtra(getIntent(), "data", LoginResultModel.class) : LoginManager.getInstance().getLoginResultModel();
        boolean supportedServerType = LoginManager.getInstance().isSupportedServerType(loginResultModel);
        needsGdpr = supportedServerType;
        // The state view must exist before loadData runs, because loadData immediately shows the
        // loading view and may switch to the error view.
        stateView = StateView.h(webView);
        setEmptyStateViewResId(R.drawable.default_page_error, R.string.nonetworktip_error);
        setListener();
        loadData();
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Picks the download-by-URL path. The result is true only when the region is not an alt-port
     * partner, the server type is supported, and the P API version is below 4.
     */
    private boolean needsLegacyPolicy() {
        // Prefers the live login result and falls back to the intent's "data" extra, which covers
        // the 409 flow where no login result is stored yet.
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (loginResultModel == null) {
            loginResultModel = IntentUtils.getSerializableExtra(getIntent(), "data", LoginResultModel.class);
        }
        return !RegionBrandInfo.isAltPortPartner()
                && LoginManager.getInstance().isSupportedServerType(loginResultModel)
                && loginResultModel.getPApiVersion() < 4;
    }

    /**
     * Reveals the buttons only after the page has loaded, so the user cannot agree to a policy
     * that was never displayed.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.info("onPageFinished url:%s", url);
            if (type == 1) {
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                buttonLayout.setVisibility(View.GONE);
            }
            // Re-enables agree, which showNetworkError disables when a load fails.
            agreeButton.setEnabled(true);
            showDataView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.info("onPageStarted");
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.info("onReceivedError errorcode:%d, error:%s", error.getErrorCode(), error.getDescription());
        }
    };

    /**
     * Wires the refuse and agree buttons; both run their server calls on background tasks and
     * update the UI in onPostExecute.
     */
    public void setListener() {
        findViewById(R.id.btn_refuse).setOnClickListener(v -> {
            Logger.info("拒绝 GDPR协议");
            new BackgroundTask<Void, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The server is told about the refusal only when multi-call is supported, so
                    // the progress dialog is shown only in that case.
                    if (LoginManager.getInstance().isMultiCallSupported()) {
                        showProgressDialog(R.string.public_saving);
                    }
                }

                @Override
                protected Integer doInBackground(Void... voids) {
                    if (LoginManager.getInstance().isMultiCallSupported()) {
                        return SdkHolder.getInstance().getApi().disagreeGdpr().getCode();
                    }
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    closeProgressDialog();
                    // Logout happens whatever code disagreeGdpr returned; when the server is not
                    // notified the task simply returns 0.
                    LogoutManager.getInstance().logout(null);
                }
            }.executeParallel();
        });
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the tap does nothing; no dialog or task is started.
                if (!isNetworkConnected()) {
                    return;
                }
                showProgressDialog(R.string.public_saving);
                Logger.info("同意 GDPR协议");
                new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... voids) {
                        int policyType = needsGdpr ? 1 : 0;
                        // result starts non-zero so the loop runs at least once. It stops at the
                        // first 0, after at most 3 calls; for example, codes 5, 0 stop after the
                        // second call with 0.
                        int result = 1;
                        // 3次重试
                        for (int i = 0; result != 0 && i < 3; i++) {
                            result = AppSdk.agreePolicy("privacypolicy", "privacypolicy", policyType);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Integer agreePolicyResult) {
                        super.onPostExecute(agreePolicyResult);
                        closeProgressDialog();
                        // Only a 0 code completes the flow; any other code leaves the screen open
                        // so the user can tap agree again.
                        if (agreePolicyResult == 0) {
                            finishAfterAgree();
                        } else {
                            Logger.info("同意 GDPR协议 失败 error code=%d", agreePolicyResult);
                        }
                    }
                }.executeParallel();
            }
        });
    }

    /**
     * Updates the stored login result, then either restarts from the welcome screen or closes all
     * screens except the main one, and finally closes itself. In the 409 flow only the last step
     * applies.
     */
    private void finishAfterAgree() {
        markPolicyDeclined();
        if (!is409) {
            // If signalling is not ready, the whole task is cleared and WelcomeActivity starts
            // fresh; otherwise every activity except the main one is finished.
            if (!App.getInstance().isSipReady()) {
                // 无信令的情况下，清除所有Activity，并重新启动欢迎页面
                Intent intent = new Intent(activity, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                AppManager.finishAllExceptMain();
            }
        }
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    protected void onResume() {
        super.onResume();
        // Masking uiMode keeps only the night-mode bits, so the comparison ignores the other
        // configuration fields.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // 动态设置区域Dark模式
        IntentUtils.setDarkMode(webView.getSettings(), nightMode == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * Stores "no" in the cached login result's show-privacy-policy flag and persists it. It is
     * skipped in the 409 flow, where that model was passed in the intent rather than held by
     * LoginManager.
     */
    private void markPolicyDeclined() {
        if (is409) {
            return;
        }
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        loginResultModel.setShowPrivacyPolicy("no");
        LoginManager.getInstance().saveLoginResultModel(loginResultModel);
    }

    /**
     * Hides the buttons and shows the loading view before anything else, so a retry starts from a
     * clean state. Without a network it goes straight to the error view and fetches nothing.
     */
    private void loadData() {
        buttonLayout.setVisibility(View.GONE);
        showLoadingView();
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }
        // The confirmation-time title is requested only for GDPR-capable servers; otherwise the
        // title is hidden.
        if (needsGdpr) {
            showGdprConfirmTime(type);
        } else {
            titleView.setVisibility(View.GONE);
        }
        new BackgroundTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Cleared first, so that unless a branch below sets it, the empty result sends
                // onPostExecute to showNetworkError.
                htmlUrl = "";
                String theme = ScreenUtils.isDarkMode(activity) ? "dark" : "light";
                if (needsLegacyPolicy()) {
                    String gdprUrl = AppSdk.getPSeriesGdprUrl();
                    if (!TextUtils.isEmpty(gdprUrl)) {
                        // The previous copy is deleted so that a stale file is not mistaken for
                        // the new download.
                        FileUtils2.deleteFile(ErrorReporter.getFilesPath() + "/privacypolicy.html");
                        RecordManager.getInstance().download(gdprUrl, ErrorReporter.getFilesPath(), "privacypolicy.html", new RecordManager.DownloadCallback() {
                            @Override
                            public void onFinish(String filePath) {
                                // The downloaded page contains a literal {mode} placeholder
                                // (escaped here because the pattern is a regex); in dark mode it
                                // becomes "dark-mode".
                                if (ScreenUtils.isDarkMode(activity)) {
                                    FileUtils2.replaceInFile(new File(ErrorReporter.getFilesPath() + "/privacypolicy.html"), "\\{mode\\}", "dark-mode");
                                }
                                htmlUrl = "file:///" + ErrorReporter.getFilesPath() + "/privacypolicy.html";
                                Logger.debug("onFinish filePath=%s", htmlUrl);
                            }

                            @Override
                            public void onError(Exception exception) {
                                Logger.error("onDownloadError", exception);
                            }
                        });
                    }
                } else {
                    String deviceType = DeviceTypeUtils.getDeviceType();
                    // result starts non-zero so getPrivatePolicyBlock runs at least once and at
                    // most 10 times, stopping at the first 0.
                    int result = 1;
                    // 10次重试
                    for (int i = 0; result != 0 && i < 10; i++) {
                        result = AppSdk.getPrivatePolicyBlock(deviceType, theme);
                    }
                    // A 0 code alone is not enough: the URL is set only if privacypolicy.html
                    // actually exists in the files path afterwards.
                    if (result == 0) {
                        File filePath = new File(ErrorReporter.getFilesPath() + "/privacypolicy.html");
                        Logger.debug("htmlPath ==>> " + filePath.getAbsolutePath());
                        if (filePath.exists()) {
                            htmlUrl = "file:///" + ErrorReporter.getFilesPath() + "/privacypolicy.html";
                        }
                    }
                }
                Logger.debug("htmlUrl == " + htmlUrl);
                return htmlUrl;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The {mode} substitution runs again before loading, so the dark theme also
                // applies to the file produced by the SDK-block branch.
                if (!TextUtils.isEmpty(s)) {
                    if (ScreenUtils.isDarkMode(activity)) {
                        FileUtils2.replaceInFile(new File(ErrorReporter.getFilesPath() + "/privacypolicy.html"), "\\{mode\\}", "dark-mode");
                    }
                    webView.loadUrl(s);
                } else {
                    showNetworkError();
                    Logger.info("LoadGDPR fail!!!");
                }
            }
        }.executeParallel();
    }

    @Override
    public void onBackPressed() {
        // Back works only for type 0; for type 1 (and a missing type) the user must choose agree
        // or refuse.
        if (type == 0) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base teardown; the null check covers an activity that
        // ended before findView ran.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void showNetworkError() {
        // For type 1 the buttons remain visible with agree disabled, so refusing is still possible
        // while the policy is unavailable.
        if (type == 1) {
            buttonLayout.setVisibility(View.VISIBLE);
            agreeButton.setEnabled(false);
        }
        titleView.setVisibility(View.GONE);
        // The casts depend on the state layout's child order: index 1 is the image, 2 the message
        // and 3 the action text; a layout with a different order would make these casts fail.
        ViewGroup layout = (ViewGroup) stateView.q();
        ImageView image = (ImageView) layout.getChildAt(1);
        TextView message = (TextView) layout.getChildAt(2);
        TextView tvOper = (TextView) layout.getChildAt(3);
        image.setImageResource(R.drawable.default_page_error);
        message.setText(R.string.login_gdpr_failedfetch);
        tvOper.setText(R.string.public_reload);
        tvOper.setBackgroundResource(R.drawable.selector_button_blue);
        tvOper.setOnClickListener(this::retryLoad);
    }

    /**
     * Reloads after a 400 ms delay posted on the WebView, rather than calling loadData straight
     * from the click.
     */
    private void retryLoad(View view) {
        webView.postDelayed(this::loadData, 400);
    }

    /**
     * Shows the confirming user and time in the title. It does nothing if either the login result
     * or the current extension is missing.
     */
    private void showGdprConfirmTime(int type) {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();
        if (loginResultModel == null || extensionModel == null) {
            return;
        }
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                // Type 1 returns 1, which hides the title; only type 0 can show it.
                if (type == 1) {
                    return 1;
                }
                // A cached confirmation time avoids the SDK call. Otherwise the time is read from
                // the "gdpr_confirm_time" field of the result's JSON object, then cached and
                // saved. A null result or non-zero code hides the title.
                if (TextUtils.isEmpty(loginResultModel.getGdprConfirmTime())) {
                    ResultModel resultModel = AppSdk.getGdprConfirmTime();
                    if (resultModel == null || resultModel.getCode() != 0) {
                        return 1;
                    }
                    String time = JSON.parseObject(resultModel.getObject().toString()).getString("gdpr_confirm_time");
                    loginResultModel.setGdprConfirmTime(time);
                    LoginManager.getInstance().saveLoginResultModel(loginResultModel);
                    return 0;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    titleView.setVisibility(View.VISIBLE);
                    // The user part is the extension name followed by the email in parentheses, or
                    // the name alone when the email is empty.
                    String email = TextUtils.isEmpty(extensionModel.getEmail()) ? "" : String.format("(%s)", extensionModel.getEmail());
                    String gdprConfirmUser = extensionModel.getName() + email;
                    String time = loginResultModel.getGdprConfirmTime();
                    String titleText = getString(R.string.settings_gdpr_gdpr_confirm_time, gdprConfirmUser, time);
                    titleView.setText(titleText);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        }.executeParallel();
    }

    /**
     * 开始GDPR页面
     *
     * @param context 上下文
     * @param type    类型：0标题显示， 1表示隐藏标题
     * @param is409   是否是409
     */
    public static void start(Context context, int type, boolean is409) {
        context.startActivity(createIntent(context, type, is409));
    }

    /**
     * 携带数据 启动GDPR页面
     *
     * @param context 上下文
     * @param type    类型：0标题显示， 1表示隐藏标题
     * @param is409   是否是409
     * @param model   登录返回模型
     */
    public static void startWithModel(Context context, int type, boolean is409, LoginResultModel model) {
        Intent intent = createIntent(context, type, is409);
        // The login result passed here is what findView reads back when is409 is true.
        intent.putExtra("data", model);
        context.startActivity(intent);
    }

    @NonNull
    private static Intent createIntent(Context context, int type, boolean is409) {
        Logger.info("GdPrActivity start type,is409:" + type + ";" + is409);
        Intent intent = new Intent(context, GdPrActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("IS409", is409);
        // NEW_TASK lets this start from a non-activity context; SINGLE_TOP reuses an instance
        // already on top instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
