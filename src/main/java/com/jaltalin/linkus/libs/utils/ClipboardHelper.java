package com.jaltalin.linkus.libs.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard access.
 */
public class ClipboardHelper {

    private ClipboardHelper() {
    }

    /**
     * Puts text on the clipboard as plain text.
     *
     * @return whether the clipboard was available
     */
    public static boolean copyText(Context context, CharSequence text) {
        if (context == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        return true;
    }
}
