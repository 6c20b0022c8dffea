/*
 * Shows the help site in a WebView, with an optional Sonic session, and a button that opens the
 * bug report screen with the email and data extras. The URL comes from the brand help URL for the
 * current language. beforeSetView creates the session, and initWebView binds it or falls back to
 * loadUrl, so beforeSetView must run first. pageHistory maps each visited URL to its title in
 * insertion order. Back pops its last entry in step with WebView.goBack and shows the title that
 * is now last.
 */
package com.jaltalin.linkus.business.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.setting.bugreport.SettingBugReportActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ProgressWebView;
import com.jaltalin.linkus.model.AccountModel;

import app.call.AccountManager;

import app.brand.RegionBrandInfo;

import web.SonicJsBridge;
import web.SonicSessionClientImpl;

import j3.SonicEngine;
import j3.SonicSession;
import j3.SonicSessionConfig;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import log.Logger;

public class HelpAndFeedbackActivity extends ToolBarActivity {
    private String url;
    private ProgressWebView webView;
    /**
     * Re-putting a URL already present updates its title but keeps its first position, because
     * LinkedHashMap keeps the original insertion order.
     */
    private final LinkedHashMap<String, String> pageHistory = new LinkedHashMap<>();
    private SonicSession session;
    private SonicSessionClientImpl sonicSession = null;

    public HelpAndFeedbackActivity() {
        super(R.layout.activity_help_and_feedback, R.string.feedback_help);
    }

    /**
     * Walks the whole map to find the newest entry, since LinkedHashMap has no direct accessor; it
     * returns null when the map is empty.
     */
    private <K, V> Map.Entry<K, V> lastEntry(LinkedHashMap<K, V> map) {
        Map.Entry<K, V> lastEntry = null;

        for (Map.Entry<K, V> entry : map.entrySet()) {
            lastEntry = entry;
        }

        return lastEntry;
    }

    /**
     * For example, with {help: "Help", faq: "FAQ"}, going back removes faq and shows "Help"; once
     * the history is empty, the default help title is used.
     */
    private void goBackInHistory() {
        webView.goBack();
        Map.Entry<String, String> lastEntry = lastEntry(pageHistory);
        if (lastEntry != null) {
            pageHistory.remove(lastEntry.getKey());
        }
        Map.Entry<String, String> currentPage = lastEntry(pageHistory);
        String currentTitle = currentPage == null ? getString(R.string.feedback_help) : currentPage.getValue();
        updateTitle(currentTitle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webView.setCallBack(this::recordPage);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (null != session) {
                    session.getSessionClient().pageFinish(url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // http and https links load in the same view. Any other scheme is sent to an
                // ACTION_VIEW activity, and if no app handles it the exception is only printed.
                // The WebView's own handling is skipped in every case.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (null != session) {
                    return (WebResourceResponse) session.getSessionClient().requestResource(url);
                }
                return null;
            }
        });
        webSettings.setJavaScriptEnabled(true);
        // 解决WebView 漏洞问题。需要在addJavascriptInterface之前调用。
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        Intent intent = getIntent();
        intent.putExtra("loadUrlTime", System.currentTimeMillis());
        webView.addJavascriptInterface(new SonicJsBridge(sonicSession, intent), "sonic");
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//启用或禁用浏览器缓存
        webSettings.setSaveFormData(false);//保存表单数据
        //自动适配
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Loading starts here, inside initWebView, either through the Sonic client or by a direct
        // loadUrl.
        if (null != sonicSession) {
            sonicSession.bindWebView(webView);
            sonicSession.notifyClientReady();
        } else {
            webView.loadUrl(url);
        }
    }

    private boolean isChineseLocale() {
        Locale current;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = getResources().getConfiguration().getLocales().get(0);
        } else {
            current = getResources().getConfiguration().locale;
        }
        // Uses the first configured locale on API 24 and above, and the single legacy locale below
        // that.
        return current.getLanguage().endsWith("zh");
    }

    private void recordPage(String webUrl, String title) {
        // Called with each title the WebView reports; it records the page and updates the toolbar.
        pageHistory.put(webUrl, title);
        updateTitle(title);
    }

    private void onReportBugClick(View view) {
        SettingBugReportActivity.startWithEmailAndData(HelpAndFeedbackActivity.this, getIntent().getStringExtra("email"), getIntent().getStringExtra("data"));
    }

    private void updateTitle(String pageTitle) {
        // A title that is itself an https URL is replaced with the default help title.
        if (pageTitle != null && pageTitle.startsWith("https://")) {
            setActionBarTitle(R.string.feedback_help);
        } else {
            setActionBarTitle(pageTitle);
        }
    }

    /**
     * Copies the active account's login name and pbx identity into the extras; with no active
     * account both are absent and the bug report gets nulls.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HelpAndFeedbackActivity.class);
        AccountModel model = AccountManager.getInstance().getActiveAccount();
        if (model != null) {
            intent.putExtra("email", model.getLoginName());
            intent.putExtra("data", model.getPbxidentify());
        }
        context.startActivity(intent);
    }

    public static void startWithAccount(Context context, String email, String data) {
        Intent intent = new Intent(context, HelpAndFeedbackActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }


    @Override
    public void beforeSetView() {
        url = RegionBrandInfo.getHelpUrl(this, isChineseLocale());
        Logger.debug("help url = %s", url);
        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.b(true);
        session = SonicEngine.getInstance().createSession(url, sessionConfigBuilder.build());
        if (null != session) {
            sonicSession = new SonicSessionClientImpl();
            session.bindClient(sonicSession);
        } else {
            Logger.debug("create session fail!");
        }
    }

    @Override
    public void findView() {
        webView = (ProgressWebView) findViewById(R.id.pWebView);
        initWebView();
        String currentTitle = getString(R.string.feedback_help);

        // Seeds the history with the start page under the default title, so going back to it
        // restores that title.
        pageHistory.put(url, currentTitle);
        findViewById(R.id.btn_report_bug).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onReportBugClick(v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            goBackInHistory();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != session) {
            session.destroy();
            session = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through web history and keeps pageHistory in step; at the first
            // page the screen finishes and the event still goes to super.
            if (webView.canGoBack()) {
                goBackInHistory();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
