package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

/**
 * Settings access used at start-up and by the login screens. It reads and writes the same
 * SharedPreferences file as {@link SpUtils}, so a key written here is seen there and back.
 */
public class PrefsUtils {

    private PrefsUtils() {
    }

    /**
     * Remembers the application context for the methods that take no Context. App.onCreate calls
     * this first.
     */
    public static void init(Context context) {
        SpUtils.setAppContext(context);
    }

    public static boolean contains(String key) {
        return SpUtils.prefs(null).contains(key);
    }

    public static String getString(String key, String defValue) {
        return SpUtils.readString(SpUtils.prefs(null), key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return SpUtils.readString(SpUtils.prefs(context), key, defValue);
    }

    public static void putString(String key, String value) {
        SpUtils.prefs(null).edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        SpUtils.prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return SpUtils.readInt(SpUtils.prefs(context), key, defValue);
    }

    public static void putInt(String key, int value) {
        SpUtils.prefs(null).edit().putInt(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        SpUtils.prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return SpUtils.readBoolean(SpUtils.prefs(context), key, defValue);
    }

    public static void remove(String key) {
        SpUtils.prefs(null).edit().remove(key).apply();
    }

    /**
     * Removes key only while it holds value; e.g. remove(ctx, "login_passwd", "password") clears
     * the saved-password marker but keeps any other value.
     */
    public static void remove(Context context, String key, String value) {
        SharedPreferences sp = SpUtils.prefs(context);
        if (sp.contains(key) && Objects.equals(SpUtils.readString(sp, key, null), value)) {
            sp.edit().remove(key).apply();
        }
    }
}
