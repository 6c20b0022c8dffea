package com.jaltalin.linkus.im.common.util.sys;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the IM and message views: the display width and dp conversion. They start
 * from the system's metrics and are taken from the app's context once {@link #init} ran.
 */
public final class ScreenUtil {

    /** Width of the display in pixels. */
    public static int screenWidth;
    private static float density;

    static {
        setMetrics(Resources.getSystem().getDisplayMetrics());
    }

    private ScreenUtil() {
    }

    public static void init(Context context) {
        if (context != null) {
            setMetrics(context.getResources().getDisplayMetrics());
        }
    }

    private static void setMetrics(DisplayMetrics metrics) {
        screenWidth = metrics.widthPixels;
        density = metrics.density > 0 ? metrics.density : 1f;
    }

    public static int getDisplayWidth() {
        return screenWidth;
    }

    /** Pixels of a length in dp, rounded. */
    public static int dip2px(float dipValue) {
        return (int) (dipValue * density + 0.5f);
    }
}
