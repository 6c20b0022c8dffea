package app.push;

import android.content.Context;
import android.text.TextUtils;

import log.Logger;

/**
 * One push service (firebase, huawei, vivo, xiaomi). AppManager.initPush takes the provider of
 * the chosen push mode from PushModeHandler, sets the token listener and registers it; the
 * provider hands the token it gets to saveToken (or onTokenReceived), which passes it on to the
 * listener with the mode it came from.
 */
public abstract class PushProvider {

    /** Gets each new token with the push mode it belongs to. */
    public interface TokenListener {
        void onToken(String mode, String token);
    }

    /**
     * Static because providers report their tokens from static callbacks of the push SDKs.
     */
    private static volatile TokenListener tokenListener;

    public void setTokenListener(String mode, TokenListener listener) {
        Logger.info("PushProvider setTokenListener mode:%s", mode);
        tokenListener = listener;
    }

    /** Registers with the push service; the token arrives later through saveToken. */
    public abstract void register(Context context);

    /** Stops receiving pushes from this service. */
    public void unregister(Context context) {
    }

    public static void saveToken(String mode, String token) {
        TokenListener listener = tokenListener;
        Logger.info("PushProvider token mode:%s, token:%s, listener:%b", mode,
                TextUtils.isEmpty(token) ? "empty" : "***", listener != null);
        if (listener != null) {
            listener.onToken(mode, token);
        }
    }

    public static void onTokenReceived(String mode, String token) {
        saveToken(mode, token);
    }
}
