package com.jaltalin.linkus.libs.utils.fastclick;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming sooner than the interval (1000 ms unless given)
 * after the last accepted one, so a quick double tap opens a screen or sends a request only once.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    /** Default minimum time between two accepted clicks, in milliseconds. */
    public static final long DEFAULT_INTERVAL = 1000L;

    private final long interval;
    private long lastClickTime = -1;

    public NoDoubleClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public NoDoubleClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(v);
    }

    /**
     * Called for each accepted click.
     */
    protected abstract void onNoDoubleClick(View v);
}
