package anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import log.Logger;

/**
 * A daemon thread that posts a tick to the main looper and waits. When the tick has not run after
 * the timeout, the main thread is hung: the reporter gets an {@link AnrEvent} with the main thread's
 * stack. One hang is reported once; the next report needs the main thread to have served a tick
 * in between.
 */
public class AnrWatchdog extends Thread {

    /** The time Android itself gives the main thread for an input event. */
    private static final long DEFAULT_TIMEOUT_MS = 5000L;

    /** Gets each hang of the main thread. Runs on the watchdog thread. */
    public interface Reporter {
        void onAnr(AnrEvent event);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long timeoutMs = DEFAULT_TIMEOUT_MS;
    private boolean ignoreDebugger;
    private Reporter reporter = event -> Logger.error(event, "ANR");

    /** Ticks the main thread has not run yet; the main thread resets it to 0. */
    private volatile long pendingSince = 0L;
    private volatile boolean reported = false;

    private final Runnable ticker = () -> {
        pendingSince = 0L;
        reported = false;
    };

    public AnrWatchdog() {
        super("|ANR-WatchDog|");
        setDaemon(true);
    }

    /**
     * The usual settings: a 5 s timeout, and no reports while a debugger is attached (a paused
     * main thread under the debugger is not a hang).
     */
    public AnrWatchdog setDefaults() {
        timeoutMs = DEFAULT_TIMEOUT_MS;
        ignoreDebugger = true;
        return this;
    }

    public AnrWatchdog setReporter(Reporter reporter) {
        if (reporter != null) {
            this.reporter = reporter;
        }
        return this;
    }

    @Override
    public void run() {
        Logger.info("AnrWatchdog started, timeout %d ms", timeoutMs);
        while (!isInterrupted()) {
            long now = System.currentTimeMillis();
            if (pendingSince == 0L) {
                pendingSince = now;
                mainHandler.post(ticker);
            }
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                Logger.info("AnrWatchdog interrupted");
                return;
            }
            long since = pendingSince;
            if (since == 0L || reported) {
                continue;
            }
            if (ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                Logger.warn("AnrWatchdog: main thread blocked while a debugger is attached, not reported");
                reported = true;
                continue;
            }
            reported = true;
            reporter.onAnr(AnrEvent.fromMainThread(System.currentTimeMillis() - since));
        }
    }
}
