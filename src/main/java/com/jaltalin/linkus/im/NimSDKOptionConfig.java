package com.jaltalin.linkus.im;

import android.content.Context;
import android.os.Environment;

import com.netease.nimlib.sdk.SDKOptions;

import java.io.File;

/**
 * Options the IM SDK is started with, and the app's cache folder that IM and message files go
 * under.
 */
public final class NimSDKOptionConfig {

    private NimSDKOptionConfig() {
    }

    /** The SDK options: the IM app key. */
    public static SDKOptions getSDKOptions(Context context, String appKey) {
        SDKOptions options = new SDKOptions();
        options.appKey = appKey;
        return options;
    }

    /**
     * The app's cache folder (no trailing "/"): the external one when the shared storage is
     * mounted, else the internal one.
     */
    public static String getAppCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
