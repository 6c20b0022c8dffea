package com.jaltalin.linkus.im.api;

/**
 * Options of the IM UI kit, given to {@link NimUIKit#init}.
 */
public class UIKitOptions {

    /**
     * Root folder of the IM kit's files (logs, temporary pictures and audio). When empty, the
     * kit uses the "im" folder of the app's cache dir.
     */
    public String appCacheDir;
}
