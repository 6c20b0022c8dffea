package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads values the build puts in the manifest.
 */
public class LocalLanguageManager {

    private LocalLanguageManager() {
    }

    /**
     * The application's &lt;meta-data&gt; value named key as text (numbers as their decimal form),
     * or "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getMetaData(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return "";
            }
            Object value = metaData.get(key);
            return value == null ? "" : String.valueOf(value).trim();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
