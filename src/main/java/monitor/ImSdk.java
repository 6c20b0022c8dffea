package monitor;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;

import log.Logger;

/**
 * The monitoring SDK: performance monitoring and analytics, which collect nothing until the user
 * has agreed to the privacy policy (GDPR). init turns collection on as the config says. It needs
 * FirebaseApp to be initialised first (initCrashReport does that); without it init fails and may
 * be tried again later.
 */
public final class ImSdk {

    /** Hears how init went. */
    public interface InitCallback {
        Context getContext();

        void onInitSuccess();

        void onInitFailed(String reason);
    }

    private static volatile boolean initialized;

    private ImSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void init(InitCallback callback, ImConfig config) {
        if (initialized) {
            callback.onInitSuccess();
            return;
        }
        Context context = callback.getContext();
        if (context == null || FirebaseApp.getApps(context).isEmpty()) {
            callback.onInitFailed("FirebaseApp is not initialized");
            return;
        }
        try {
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(config.isPerformanceEnabled());
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(config.isAnalyticsEnabled());
        } catch (RuntimeException e) {
            Logger.error(e, "ImSdk init");
            callback.onInitFailed(e.getMessage());
            return;
        }
        initialized = true;
        callback.onInitSuccess();
    }
}
