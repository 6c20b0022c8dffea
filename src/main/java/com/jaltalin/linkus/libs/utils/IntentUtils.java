package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

/**
 * Reads typed extras from Intents and Bundles, plus a few Intent and WebView helpers.
 * <p>
 * Every getter returns the value stored under key when it is an instance of clazz (whether it was
 * put as a Parcelable or as a Serializable), and null when the holder is null, the key is missing
 * or the value has another type. The several names are kept for their callers and behave alike.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    // ---- Intent extras ----

    public static <T> T getExtra(Intent intent, String key, Class<T> clazz) {
        return intent == null ? null : fromBundle(intent.getExtras(), key, clazz);
    }

    public static <T> T getParcelableExtra(Intent intent, String key, Class<T> clazz) {
        return getExtra(intent, key, clazz);
    }

    public static <T> T getSerializableExtra(Intent intent, String key, Class<T> clazz) {
        return getExtra(intent, key, clazz);
    }

    public static <T> T getSerializableFromIntent(Intent intent, String key, Class<T> clazz) {
        return getExtra(intent, key, clazz);
    }

    public static <T> T getFromIntent(Intent intent, String key, Class<T> clazz) {
        return getExtra(intent, key, clazz);
    }

    public static <T> T getParcelable(Intent intent, String key, Class<T> clazz) {
        return getExtra(intent, key, clazz);
    }

    public static <T> T getSerializable(Intent intent, String key, Class<T> clazz) {
        return getExtra(intent, key, clazz);
    }

    // ---- Bundle values (fragment arguments, extras bundles) ----

    public static <T> T getParcelable(Bundle bundle, String key, Class<T> clazz) {
        return fromBundle(bundle, key, clazz);
    }

    public static <T> T getSerializable(Bundle bundle, String key, Class<T> clazz) {
        return fromBundle(bundle, key, clazz);
    }

    public static <T> T getSerializableArg(Bundle bundle, String key, Class<T> clazz) {
        return fromBundle(bundle, key, clazz);
    }

    public static <T> T getSerializableArgument(Bundle bundle, String key, Class<T> clazz) {
        return fromBundle(bundle, key, clazz);
    }

    public static <T> T getSerializableFromBundle(Bundle bundle, String key, Class<T> clazz) {
        return fromBundle(bundle, key, clazz);
    }

    public static <T> T getFromBundle(Bundle bundle, String key, Class<T> clazz) {
        return fromBundle(bundle, key, clazz);
    }

    public static <T> T getBundleExtra(Bundle bundle, String key, Class<T> clazz) {
        return fromBundle(bundle, key, clazz);
    }

    @SuppressWarnings("deprecation")
    private static <T> T fromBundle(Bundle bundle, String key, Class<T> clazz) {
        if (bundle == null || key == null || !bundle.containsKey(key)) {
            return null;
        }
        ClassLoader loader = clazz.getClassLoader();
        if (loader != null) {
            bundle.setClassLoader(loader);
        }
        Object value;
        try {
            value = bundle.get(key);
        } catch (RuntimeException e) {
            // A value that cannot be unparcelled reads as missing.
            return null;
        }
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    // ---- other Intent helpers ----

    /**
     * Registers receiver for filter. From Android 13 the receiver is registered as exported, as
     * the broadcasts it listens to come from the system and other apps (media buttons).
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * The activity that would handle intent, or null when none would.
     */
    @SuppressWarnings("deprecation")
    public static ResolveInfo resolveActivity(Activity activity, Intent intent, int flags) {
        PackageManager pm = activity.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return pm.resolveActivity(intent, PackageManager.ResolveInfoFlags.of(flags));
        }
        return pm.resolveActivity(intent, flags);
    }

    // ---- WebView dark mode ----

    /**
     * Renders web content dark when dark is true. Android 13 and later darken pages
     * algorithmically (when the page allows it); Android 10 to 12 use force dark.
     */
    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, boolean dark) {
        if (settings == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            settings.setAlgorithmicDarkeningAllowed(dark);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setForceDark(dark ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
    }

    public static void setDarkMode(WebSettings settings, boolean dark) {
        setForceDark(settings, dark);
    }
}
