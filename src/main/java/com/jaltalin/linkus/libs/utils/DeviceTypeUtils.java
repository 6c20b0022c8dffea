package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * What kind of device the app runs on (phone or pad) and its locale, as the SDK is told about
 * them.
 */
public final class DeviceTypeUtils {

    /** Device type reported for phones. */
    private static final String TYPE_PHONE = "phone";
    /** Device type reported for pads. */
    private static final String TYPE_PAD = "pad";

    private static final int PAD_MIN_WIDTH_DP = 600;

    private DeviceTypeUtils() {
    }

    /**
     * True on a pad: the smallest screen width is at least 600dp, or the screen layout is large
     * or bigger.
     */
    public static boolean isPad() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (configuration.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return configuration.smallestScreenWidthDp >= PAD_MIN_WIDTH_DP;
        }
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * {@link #TYPE_PAD} or {@link #TYPE_PHONE}.
     */
    public static String getDeviceType() {
        return isPad() ? TYPE_PAD : TYPE_PHONE;
    }

    /**
     * Language code of the current locale, e.g. "en" or "zh".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Country code of the current locale, e.g. "US"; may be empty.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Name of the current locale's language in that language, e.g. "English" or "中文".
     */
    public static String getLanguageName() {
        Locale locale = Locale.getDefault();
        return locale.getDisplayLanguage(locale);
    }

    /**
     * Called for every new activity. Screens fixed to portrait may turn with the device on a pad;
     * on a phone nothing changes.
     */
    public static void adaptActivity(Activity activity) {
        if (activity == null || !isPad()) {
            return;
        }
        int requested = activity.getRequestedOrientation();
        if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } catch (IllegalStateException e) {
                // Android 8.0 refuses orientation requests from translucent activities.
            }
        }
    }
}
