package helper;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.StatusBarHelper;

import cloud.aioc.defaultdialer.R;

/**
 * Styles the status bar of a screen opened over the call screen: on a tablet it takes the toolbar
 * colour with dark icons, on a phone it keeps light icons over the dark call background.
 */
public final class BrandUtils {

    private BrandUtils() {
    }

    public static void apply(Activity activity) {
        if (ScreenUtils.isTablet(activity)) {
            StatusBarHelper.setColor(activity, ContextCompat.getColor(activity, R.color.toolbar_background), 1);
            StatusBarHelper.setLightMode(activity);
        } else {
            StatusBarHelper.setDarkMode(activity);
        }
    }
}
