package prompt;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import config.PromptConfig;
import listener.AppEventListener;

/**
 * Short app-wide prompts (a success or an error message) shown over whatever screen is open, and
 * the app-wide listener of activity events that goes with them.
 */
public final class PromptUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context appContext;
    private static PromptConfig config = new PromptConfig();
    private static Application.ActivityLifecycleCallbacks lifecycleListener;

    private PromptUtils() {
    }

    /** Called once from Application.onCreate. */
    public static void init(Application application, PromptConfig promptConfig) {
        appContext = application.getApplicationContext() != null ? application.getApplicationContext() : application;
        if (promptConfig != null) {
            config = promptConfig;
        }
    }

    /**
     * Makes {@code listener} the app-wide listener: the previous one is unregistered from
     * {@code application}, and the new one is registered for activity lifecycle events when it
     * listens to them.
     */
    public static void setListener(Application application, AppEventListener listener) {
        if (appContext == null) {
            appContext = application.getApplicationContext() != null ? application.getApplicationContext() : application;
        }
        if (lifecycleListener != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleListener);
            lifecycleListener = null;
        }
        if (listener instanceof Application.ActivityLifecycleCallbacks) {
            lifecycleListener = (Application.ActivityLifecycleCallbacks) listener;
            application.registerActivityLifecycleCallbacks(lifecycleListener);
        }
    }

    public static void showSuccess(@StringRes int message) {
        show(message, config.getSuccessDuration());
    }

    public static void showError(@StringRes int message) {
        show(message, config.getErrorDuration());
    }

    private static void show(@StringRes int message, int duration) {
        final Context context = appContext;
        if (context == null || message == 0) {
            return;
        }
        Runnable toast = () -> {
            Toast t = Toast.makeText(context, message, duration);
            t.setGravity(config.getGravity(), 0, 0);
            t.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            MAIN.post(toast);
        }
    }
}
