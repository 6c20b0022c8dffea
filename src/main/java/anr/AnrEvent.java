package anr;

import android.os.Looper;

/**
 * The main thread did not serve a message in time. Carries the main thread's stack as it was when
 * the hang was noticed, so the report shows where the main thread is stuck.
 */
public class AnrEvent extends Error {

    private AnrEvent(String message) {
        super(message);
    }

    /**
     * An event for a main thread that has been blocked for durationMs, with its current stack.
     */
    static AnrEvent fromMainThread(long durationMs) {
        Thread mainThread = Looper.getMainLooper().getThread();
        AnrEvent event = new AnrEvent("Application Not Responding for at least " + durationMs + " ms ("
                + mainThread.getName() + " state " + mainThread.getState() + ")");
        event.setStackTrace(mainThread.getStackTrace());
        return event;
    }
}
