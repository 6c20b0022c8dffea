package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Colours the status bar and picks its icon colour. "Light mode" means a light bar with dark
 * icons, "dark mode" a dark bar with light icons.
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * Paints the status bar with the colour, darkened by alpha (0 keeps the colour, 255 gives
     * black).
     */
    @SuppressWarnings("deprecation")
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = window(activity);
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(darken(color, alpha));
    }

    /**
     * Dark status bar icons, for a light bar.
     */
    public static void setLightMode(Activity activity) {
        setLightIcons(activity, false);
    }

    /**
     * Light status bar icons, for a dark bar.
     */
    public static void setDarkMode(Activity activity) {
        setLightIcons(activity, true);
    }

    private static void setLightIcons(Activity activity, boolean lightIcons) {
        Window window = window(activity);
        if (window == null) {
            return;
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(!lightIcons);
    }

    private static Window window(Activity activity) {
        return activity == null ? null : activity.getWindow();
    }

    private static int darken(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float keep = 1 - Math.min(alpha, 255) / 255f;
        int red = (int) (Color.red(color) * keep + 0.5f);
        int green = (int) (Color.green(color) * keep + 0.5f);
        int blue = (int) (Color.blue(color) * keep + 0.5f);
        return Color.argb(255, red, green, blue);
    }
}
