package anr;

import android.os.Looper;

/**
 * The main thread did not serve a message in time. Carries the main thread's stack as it was when
 * the hang was noticed, so the report shows where the main thread is stuck.
 */
public class AnrEvent extends Error {

    private final long durationMs;

    private AnrEvent(String message, long durationMs) {
        super(message);
        this.durationMs = durationMs;
    }

    /**
     * An event for a main thread that has been blocked for durationMs, with its current stack.
     */
    static AnrEvent fromMainThread(long durationMs) {
        Thread mainThread = Looper.getMainLooper().getThread();
        AnrEvent event = new AnrEvent("Application Not Responding for at least " + durationMs + " ms ("
                + mainThread.getName() + " state " + mainThread.getState() + ")", durationMs);
        event.setStackTrace(mainThread.getStackTrace());
        return event;
    }

    /** How long the main thread had not served the watchdog's message. */
    public long getDurationMs() {
        return durationMs;
    }
}
