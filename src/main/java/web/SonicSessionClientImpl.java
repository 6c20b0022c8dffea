package web;

import android.webkit.WebView;

import j3.SonicSessionClient;

/**
 * The app's side of a web session: the session loads its page through this client into the WebView that the
 * screen binds (CommonWebActivity, HelpAndFeedbackActivity).
 */
public class SonicSessionClientImpl extends SonicSessionClient {

    private WebView webView;

    /** The WebView the session's pages load in; bound before the client says it is ready. */
    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
