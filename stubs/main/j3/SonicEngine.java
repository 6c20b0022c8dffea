// Stand-in for VasSonic (renamed package j3, as the callers import it), which no registry here serves: makes the
// sessions that load a web page through a client. There is no page cache or preloading: the page comes from its server.
package j3;

import android.net.Uri;
import android.text.TextUtils;

public class SonicEngine {
    private static SonicEngine instance;

    private SonicEngine() {
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            instance = new SonicEngine();
        }
        return instance;
    }

    /** A session for the page at url, or null when url is not an http(s) address. */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        // The options only matter for serving a cached page, and there is no cache here.
        return new SonicSession(url);
    }
}
