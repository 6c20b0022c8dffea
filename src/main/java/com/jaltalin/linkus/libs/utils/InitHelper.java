package com.jaltalin.linkus.libs.utils;

import android.content.Context;

/**
 * Start-up hook of the utils layer. The Application calls {@link #init} in every process, and the
 * welcome screen calls it again once the user has accepted the privacy policy.
 * <p>
 * It keeps the application context for the helpers that are called without one (for example
 * {@link NetworkUtils#isNetworkAvailable()}), and whether the privacy policy is still pending:
 * until it is accepted no device identifier is read ({@link AppInfoUtil#getDeviceId}).
 */
public final class InitHelper {

    private static volatile Context appContext;
    private static volatile boolean privacyAgreed;

    private InitHelper() {
    }

    /**
     * @param context        any context; its application context is kept
     * @param privacyPending true while the privacy policy still has to be accepted
     */
    public static void init(Context context, boolean privacyPending) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        // Once accepted it stays accepted for the life of the process.
        if (!privacyPending) {
            privacyAgreed = true;
        }
    }

    /**
     * The application context given to {@link #init}, or null before the first init.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * True once init was called with privacyPending false.
     */
    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }
}
