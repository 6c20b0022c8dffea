package guard;

/**
 * What SafeModeGuard tells the app. Each method is called on the thread where the exception was
 * caught.
 */
public abstract class SafeModeCallback {

    /**
     * The main thread threw and is now kept alive by the guard: its looper runs again inside a
     * catch-all.
     */
    protected abstract void onEnterSafeMode();

    /**
     * An exception no code caught, on any thread. For the main thread the guard enters safe mode
     * right after this.
     */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /**
     * An exception the main looper threw while in safe mode; the looper goes on.
     */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /**
     * The main thread threw while an activity was being started, resumed or drawn, so the screen
     * may stay black.
     */
    protected abstract void onMayBeBlackScreen(Throwable e);
}
