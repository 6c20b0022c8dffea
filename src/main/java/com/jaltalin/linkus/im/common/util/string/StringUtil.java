package com.jaltalin.linkus.im.common.util.string;

import java.util.UUID;

/**
 * String helpers of the IM kit.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** A random UUID without dashes: 32 hex characters, e.g. for unique file names. */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The text without any whitespace (spaces, tabs, line breaks), so a text of blanks only
     * becomes "". A null text gives null.
     */
    public static String removeBlanks(String content) {
        if (content == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
