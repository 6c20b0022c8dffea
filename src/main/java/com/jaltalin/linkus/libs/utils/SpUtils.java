package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's key-value settings, kept in one SharedPreferences file ({@link #PREFS_NAME}) that
 * {@link PrefsUtils} shares. Methods without a Context use the application context given to
 * PrefsUtils.init, or the running application's context before that.
 * <p>
 * Readers are lenient about the stored type: a value stored under another type is converted when
 * it can be (e.g. the string "1" read as an int), otherwise the default is returned.
 */
public class SpUtils {
    /**
     * Name of the SharedPreferences file holding all settings.
     */
    public static final String PREFS_NAME = "linkus_settings";

    private static volatile Context appContext;

    private SpUtils() {
    }

    /**
     * Called by PrefsUtils.init with the application context.
     */
    static void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * The application context: the one given to PrefsUtils.init, else the running application
     * (as ActivityThread knows it), else null. Shared by the other helpers of this package.
     */
    static Context appContext() {
        Context ctx = appContext;
        if (ctx != null) {
            return ctx;
        }
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            if (app instanceof Context) {
                appContext = (Context) app;
                return appContext;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Not running inside an application.
        }
        return null;
    }

    static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : appContext();
        if (ctx == null) {
            throw new IllegalStateException("SpUtils used before the application context is known");
        }
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(null);
    }

    // ---- strings ----

    public static String getString(String key, String defValue) {
        return readString(prefs(), key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return readString(prefs(context), key, defValue);
    }

    public static String getContextString(Context context, String key, String defValue) {
        return readString(prefs(context), key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    /**
     * Writes the value to disk before returning.
     *
     * @return whether the write succeeded
     */
    public static boolean commitString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    // ---- ints ----

    public static int getInt(String key, int defValue) {
        return readInt(prefs(), key, defValue);
    }

    /**
     * The stored int, or 0.
     */
    public static int getInt(Context context, String key) {
        return readInt(prefs(context), key, 0);
    }

    public static int getGlobalInt(String key, int defValue) {
        return readInt(prefs(), key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    // ---- longs ----

    /**
     * The stored long, or 0.
     */
    public static long getLong(Context context, String key) {
        return readLong(prefs(context), key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    // ---- floats ----

    /**
     * The stored float, or 0.
     */
    public static float getFloat(Context context, String key) {
        return readFloat(prefs(context), key, 0f);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return readFloat(prefs(context), key, defValue);
    }

    public static float getFloatWithDefault(Context context, String key, float defValue) {
        return readFloat(prefs(context), key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    // ---- booleans ----

    /**
     * The stored boolean, or false.
     */
    public static boolean getBoolean(String key) {
        return readBoolean(prefs(), key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return readBoolean(prefs(), key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return readBoolean(prefs(context), key, defValue);
    }

    /**
     * The stored boolean, or false.
     */
    public static boolean getGlobalBoolean(String key) {
        return readBoolean(prefs(), key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---- any type ----

    /**
     * Stores value under its own type: String, Integer, Long, Float (Double is stored as a
     * float), Boolean or a Set of strings. Null removes the key; any other type is stored as its
     * toString().
     */
    public static void put(String key, Object value) {
        putValue(null, key, value);
    }

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        writeValue(editor, key, value);
        editor.apply();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    // ---- shared with PrefsUtils ----

    @SuppressWarnings("unchecked")
    static void writeValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
    }

    static String readString(SharedPreferences sp, String key, String defValue) {
        Object value = sp.getAll().get(key);
        if (value == null) {
            return defValue;
        }
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    static int readInt(SharedPreferences sp, String key, int defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    static long readLong(SharedPreferences sp, String key, long defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    static float readFloat(SharedPreferences sp, String key, float defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    static boolean readBoolean(SharedPreferences sp, String key, boolean defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text) || "1".equals(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "no".equalsIgnoreCase(text) || "0".equals(text)) {
                return false;
            }
        }
        return defValue;
    }
}
