// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves: screen
// adaptation. After checkAndInit, every Activity (and the Application) gets a density that makes
// the screen width equal the design width in dp that the manifest's <meta-data
// android:name="design_width_in_dp"> gives; an Activity that implements CancelAdapt keeps the
// system density.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import me.jessyan.autosize.internal.CancelAdapt;

public final class AutoSize {

    private static final String TAG = "AutoSize";
    private static final String META_DESIGN_WIDTH = "design_width_in_dp";

    private static boolean initialized;
    private static int designWidthInDp;

    private AutoSize() {
    }

    /** Initializes once: reads the design width and adapts every Activity from now on. */
    public static synchronized void checkAndInit(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        designWidthInDp = readDesignWidth(application);
        if (designWidthInDp <= 0) {
            Log.w(TAG, "no " + META_DESIGN_WIDTH + " meta-data in the manifest: density is not adapted");
            return;
        }
        adapt(application.getResources(), false);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity, application);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Again on start: the font scale or screen may have changed meanwhile.
                adapt(activity, application);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void adapt(Activity activity, Application application) {
        boolean cancel = activity instanceof CancelAdapt;
        adapt(activity.getResources(), cancel);
        adapt(application.getResources(), cancel);
    }

    private static void adapt(Resources resources, boolean cancel) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        float density = cancel ? system.density : (float) system.widthPixels / designWidthInDp;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        // The user's font scale is kept on top of the new density.
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
    }

    private static int readDesignWidth(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(META_DESIGN_WIDTH, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
