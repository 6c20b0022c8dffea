package com.jaltalin.linkus.im.common.util.file;

import android.text.TextUtils;

/**
 * File name helpers of the IM kit.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The last segment of a path or URI path: "/sdcard/Download/a.pdf" gives "a.pdf". A path
     * ending in a separator gives "", and a null or empty path gives "".
     */
    public static String getFileNameFromPath(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return "";
        }
        int index = filepath.lastIndexOf('/');
        return index >= 0 ? filepath.substring(index + 1) : filepath;
    }
}
