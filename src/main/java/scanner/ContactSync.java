package scanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Inactivity timer of the QR scanner: finishes the activity when nothing was scanned for five
 * minutes. onActivity restarts the count; shutdown stops it.
 */
public final class ContactSync {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;
    private boolean stopped;

    public ContactSync(Activity activity) {
        this.activity = activity;
        this.finishTask = () -> {
            if (!this.activity.isFinishing()) {
                this.activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finishTask);
        if (!stopped) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public void shutdown() {
        stopped = true;
        handler.removeCallbacks(finishTask);
    }
}
