// Stand-in for VasSonic (renamed package j3, as the callers import it), which no registry here serves: the side of a
// session that shows the page. The app's client (web.SonicSessionClientImpl) extends it and loads URLs in its WebView.
package j3;

public abstract class SonicSessionClient {
    SonicSession session;

    /** Loads url in the client's web view. */
    public abstract void loadUrl(String url);

    /** The web view is ready: the bound session now loads its page through this client. */
    public void notifyClientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    /**
     * The response to give the web view for url, as a WebResourceResponse, or null to let the web view fetch it
     * itself. There is no cached copy here, so it is always fetched.
     */
    public Object requestResource(String url) {
        return null;
    }

    /** The web view finished url. With no cache there is nothing to refresh. */
    public void pageFinish(String url) {
    }
}
