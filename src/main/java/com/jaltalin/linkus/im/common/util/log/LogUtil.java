package com.jaltalin.linkus.im.common.util.log;

import android.text.TextUtils;

import java.io.File;

import log.Logger;

/**
 * The IM kit's log: where its log files go and from which level on it writes. Levels follow
 * android.util.Log (2 verbose, 3 debug, 4 info, 5 warn, 6 error).
 */
public final class LogUtil {

    private static String logDir;
    private static int level = android.util.Log.INFO;

    private LogUtil() {
    }

    /** Sets the log folder (created when missing) and the lowest level written. */
    public static synchronized void init(String dir, int logLevel) {
        level = logLevel;
        if (!TextUtils.isEmpty(dir)) {
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                Logger.warn("LogUtil cannot create %s", dir);
            }
            logDir = folder.getAbsolutePath();
        }
        Logger.info("LogUtil init dir=%s level=%d", logDir, level);
    }
}
