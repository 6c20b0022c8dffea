package guard;

import android.content.Context;
import android.os.Looper;

import log.Logger;

/**
 * Keeps a process alive after an uncaught exception. Every thread's uncaught exception goes to the
 * callback. When the main thread dies this way, the guard enters safe mode: it restarts the main
 * looper inside a catch-all, so later exceptions on the main thread are handed to the callback
 * (as "bandage" exceptions) instead of killing the process. An exception thrown while an activity
 * is launched, resumed or drawn is reported as a possible black screen.
 */
public final class SafeModeGuard {

    private static SafeModeCallback callback;
    private static volatile boolean installed;
    private static volatile boolean safeMode;

    private SafeModeGuard() {
    }

    public static synchronized void install(Context context, SafeModeCallback safeModeCallback) {
        if (installed) {
            return;
        }
        installed = true;
        callback = safeModeCallback;
        Logger.info("SafeModeGuard install in %s", context.getPackageName());
        Thread.setDefaultUncaughtExceptionHandler(SafeModeGuard::onUncaughtException);
    }

    public static boolean isSafeMode() {
        return safeMode;
    }

    private static void onUncaughtException(Thread thread, Throwable throwable) {
        if (callback != null) {
            callback.onUncaughtExceptionHappened(thread, throwable);
        }
        // The main thread's looper has ended with this exception; run it again, guarded.
        if (thread == Looper.getMainLooper().getThread()) {
            checkBlackScreen(throwable);
            enterSafeMode();
        }
    }

    /**
     * Runs on the main thread, which no longer has a running looper. Each exception of a guarded
     * loop is handed to the callback and the loop starts again.
     */
    private static void enterSafeMode() {
        safeMode = true;
        if (callback != null) {
            callback.onEnterSafeMode();
        }
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                checkBlackScreen(e);
                if (callback != null) {
                    callback.onBandageExceptionHappened(e);
                }
            }
        }
    }

    /**
     * An exception out of an activity's launch, resume or first draw leaves the window without
     * content.
     */
    private static void checkBlackScreen(Throwable throwable) {
        if (callback == null) {
            return;
        }
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                String where = element.getClassName() + "." + element.getMethodName();
                if (where.startsWith("android.app.ActivityThread.handleLaunchActivity")
                        || where.startsWith("android.app.ActivityThread.handleResumeActivity")
                        || where.startsWith("android.app.ActivityThread.performLaunchActivity")
                        || where.startsWith("android.view.Choreographer.doFrame")) {
                    callback.onMayBeBlackScreen(throwable);
                    return;
                }
            }
        }
    }
}
