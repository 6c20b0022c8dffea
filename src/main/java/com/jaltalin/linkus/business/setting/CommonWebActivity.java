/*
 * Shows a web page chosen by the "type" extra: 1 is the privacy policy, 2 the terms of service and
 * 3 the free trial. beforeSetView picks the URL and, except for type 1, creates a Sonic session
 * and client. initWebView then hands that client to the JS bridge, so that step must come first.
 * loadContent either lets the Sonic client drive the load or calls loadUrl directly. Main-frame
 * errors set loadFailed, and onPageFinished uses it to show either the network error state or the
 * page. The same loadContent is the retry action.
 */
package com.jaltalin.linkus.business.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import cloud.aioc.defaultdialer.R;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.widget.ProgressWebView;

import app.call.GdprDialog;

import app.brand.RegionBrandInfo;

import web.SonicJsBridge;
import web.SonicSessionClientImpl;

import j3.SonicEngine;
import j3.SonicSession;
import j3.SonicSessionConfig;

import log.Logger;

public class CommonWebActivity extends ToolBarActivity {

    private ProgressWebView webView;
    /**
     * Set by main-frame errors and cleared by loadContent. onPageFinished reads it to choose the
     * error view or the page.
     */
    private boolean loadFailed = false;
    private String url = null;
    private SonicSession session;
    private SonicSessionClientImpl sonicSession = null;

    public CommonWebActivity() {
        super(R.layout.activity_common_web);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        //获取  WebSettings  设置
        WebSettings webSettings = webView.getSettings();
        // Page titles reported by the WebView become the toolbar title.
        webView.setCallBack(this::onTitleChanged);

        //重写 WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("vasSonic onPageFinished");

                // Tells the Sonic client the page is done, so it can finish its session work.
                if (null != session) {
                    session.getSessionClient().pageFinish(url);
                }

                if (loadFailed) {
                    showNetworkError();
                } else {
                    showDataView();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //先设定一个判断是否是mainFrame，如果是则再做处理
                Logger.debug("vasSonic onReceivedError isForMainFrame() = %b", request.isForMainFrame());
                // Only a failed main document marks the load as failed; errors on images, scripts
                // and other sub-resources are ignored.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Newer API callback; it forwards the URL to the string overload so both paths
                // share one lookup.
                return shouldInterceptRequest(view, request.getUrl().toString());

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (null != session) {
                    // With a session, the Sonic client may supply the response; returning null
                    // lets the WebView fetch the resource from the network as usual.
                    return (WebResourceResponse) session.getSessionClient().requestResource(url);
                }
                return null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        webSettings.setJavaScriptEnabled(true);
        //解决WebView 漏洞问题。需要在addJavascriptInterface之前调用。
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        Intent intent = getIntent();
        // Stamps the load start time on the intent before it goes to the bridge, so the page can
        // read it through the "sonic" interface.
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
    }

    /*** 更新title  */
    private void onTitleChanged(String webUrl, String title) {
        setActionBarTitle(title);
    }

    /**
     * The reset comes first so that an error from an earlier attempt does not make a retry show
     * the error view again.
     */
    private void loadContent() {
        loadFailed = false;
        if (null != sonicSession) {
            sonicSession.bindWebView(webView);
            sonicSession.notifyClientReady();
            Logger.debug("vasSonic clientReady");
        } else { // default mode
            webView.loadUrl(url);
        }
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void setListener() {
        setRetryListener(this::loadContent);
    }

    @Override
    public void beforeSetView() {
        int type = getIntent().getIntExtra("type", 0);
        // Type 1 returns before any Sonic session is made, so sonicSession stays null and
        // loadContent falls back to loadUrl.
        if (type == 2) {
            url = RegionBrandInfo.getTermsUrl(this);
            Logger.debug("term of service url = %s", url);
        } else if (type == 3) {
            url = RegionBrandInfo.getTrialUrl(this);
            Logger.debug("free trial url = %s", url);
        } else if (type == 1) {
            url = GdprDialog.getInstance().getPrivacyPolicyUrl(getApplicationContext());
            return;
        }

        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        // Passes true to the builder's b option before building the session config.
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
        webView = (ProgressWebView) findViewById(R.id.web);
        initWebView();
        //初始化状态view，并且将状态view置于webview上
        stateView = StateView.h(webView);
        setEmptyStateViewResId(R.drawable.default_page_network, R.string.nonetworktip_error);
        setListener();
        // Without a network, the error state is shown and nothing is loaded until retry calls
        // loadContent.
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            showNetworkError();
        } else {
            this.loadContent();
        }
    }


    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the screen only at its start.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Sonic session with the activity; the field is nulled so callbacks arriving
        // late skip the session calls.
        if (null != session) {
            session.destroy();
            session = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is consumed after a history step; at the first page the screen finishes and
            // the event still goes to super.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected void onResume() {
        super.onResume();
        // Forces the WebView into dark rendering exactly when the system night mode is on, and
        // checks again on each resume.
        IntentUtils.setForceDark(webView.getSettings(), (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }
}
