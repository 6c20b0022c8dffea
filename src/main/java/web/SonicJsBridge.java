package web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

/**
 * The object a web screen gives its page as "sonic": the page reads from it when its load was asked for
 * (getPerformance), from the times the screen put into its intent.
 */
public class SonicJsBridge {

    public static final String PARAM_CLICK_TIME = "clickTime";
    public static final String PARAM_LOAD_URL_TIME = "loadUrlTime";

    private final SonicSessionClientImpl sessionClient;
    private final Intent intent;

    /** sessionClient is null when the page loads without a session. */
    public SonicJsBridge(SonicSessionClientImpl sessionClient, Intent intent) {
        this.sessionClient = sessionClient;
        this.intent = intent;
    }

    /**
     * The page's load times as JSON: clickTime (when the screen was asked for, -1 if unknown), loadUrlTime (when
     * the screen set up its web view) and session (whether the page came through a session).
     */
    @JavascriptInterface
    public String getPerformance() {
        JSONObject result = new JSONObject();
        result.put(PARAM_CLICK_TIME, intent == null ? -1L : intent.getLongExtra(PARAM_CLICK_TIME, -1L));
        result.put(PARAM_LOAD_URL_TIME, intent == null ? -1L : intent.getLongExtra(PARAM_LOAD_URL_TIME, -1L));
        result.put("session", sessionClient != null);
        return result.toJSONString();
    }
}
