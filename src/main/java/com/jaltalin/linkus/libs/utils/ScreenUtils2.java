package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density conversions. Popups size themselves from the screen height, lists
 * convert their dp paddings to pixels here.
 */
public final class ScreenUtils2 {

    private ScreenUtils2() {
    }

    /**
     * Width of the display in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * Height of the display in pixels, in the current orientation (without the system bars that
     * the window manager reserves).
     */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
