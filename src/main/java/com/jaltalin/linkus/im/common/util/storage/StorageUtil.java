package com.jaltalin.linkus.im.common.util.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import log.Logger;

/**
 * The IM kit's file folders: one per StorageType under a root folder given to {@link #init}
 * (by default the "im" folder of the app's internal cache).
 */
public final class StorageUtil {

    private static String rootPath;

    private StorageUtil() {
    }

    /** Sets the root folder (created with its type folders). An empty root uses the cache dir. */
    public static synchronized void init(Context context, String root) {
        String path = root;
        if (TextUtils.isEmpty(path) && context != null) {
            path = new File(context.getCacheDir(), "im").getAbsolutePath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        rootPath = path.endsWith("/") ? path : path + "/";
        for (StorageType type : StorageType.values()) {
            makeDir(rootPath + type.getStoragePath());
        }
    }

    /** The folder of the type, ending in "/" (created when missing); null before init. */
    public static String getDirectoryByDirType(StorageType type) {
        if (rootPath == null) {
            return null;
        }
        String dir = rootPath + type.getStoragePath();
        makeDir(dir);
        return dir;
    }

    /** Where to write the file of this name and type; null before init or for an empty name. */
    public static String getWritePath(String fileName, StorageType type) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String dir = getDirectoryByDirType(type);
        return dir == null ? null : dir + fileName;
    }

    private static void makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn("StorageUtil cannot create %s", path);
        }
    }
}
