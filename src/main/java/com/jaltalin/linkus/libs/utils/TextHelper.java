package com.jaltalin.linkus.libs.utils;

import android.widget.TextView;

/**
 * Version checks for upgrade migrations and an input limit helper.
 */
public class TextHelper {

    private TextHelper() {
    }

    /**
     * Whether version is older than target, e.g. isVersionLess("4.2.0", "4.1.9") is true. An
     * empty or null version (nothing installed before) counts as "0", so it is older than any
     * target.
     */
    public static boolean isVersionLess(String target, String version) {
        return ColorTextUtils.compareVersions(target, version) > 0;
    }

    /**
     * Same as {@link ColorTextUtils#applyInputLimit(TextView, int, String, boolean)}.
     */
    public static void applyInputLimit(TextView view, int maxLength, String allowedChars, boolean noEmoji) {
        ColorTextUtils.applyFilters(view, maxLength, allowedChars, noEmoji);
    }
}
