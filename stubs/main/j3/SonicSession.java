// Stand-in for VasSonic (renamed package j3, as the callers import it), which no registry here serves: one page load.
// Once its client is bound and says it is ready, the session loads its URL through the client.
package j3;

public class SonicSession {
    private final String url;
    private SonicSessionClient client;
    private boolean destroyed;

    SonicSession(String url) {
        this.url = url;
    }

    /** Binds the client that shows the page; false when the session is destroyed or already has a client. */
    public boolean bindClient(SonicSessionClient client) {
        if (destroyed || client == null || this.client != null) {
            return false;
        }
        this.client = client;
        client.session = this;
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    /** Ends the session: its client is unbound and a later ready signal loads nothing. */
    public void destroy() {
        destroyed = true;
        if (client != null) {
            client.session = null;
            client = null;
        }
    }

    void onClientReady() {
        if (!destroyed && client != null) {
            client.loadUrl(url);
        }
    }
}
