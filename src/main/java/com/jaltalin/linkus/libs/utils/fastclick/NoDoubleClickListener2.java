package com.jaltalin.linkus.libs.utils.fastclick;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * An adapter item click listener that ignores clicks coming sooner than the interval (1000 ms
 * unless given) after the last accepted one.
 */
public abstract class NoDoubleClickListener2 implements OnItemClickListener {
    private final long interval;
    private long lastClickTime = -1;

    public NoDoubleClickListener2() {
        this(NoDoubleClickListener.DEFAULT_INTERVAL);
    }

    public NoDoubleClickListener2(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(adapter, view, position);
    }

    /**
     * Called for each accepted item click.
     */
    protected abstract void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
