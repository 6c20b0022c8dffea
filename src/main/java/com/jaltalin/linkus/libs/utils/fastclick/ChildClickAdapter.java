package com.jaltalin.linkus.libs.utils.fastclick;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * An item provider for BaseProviderMultiAdapter whose row and child-view clicks ignore repeats
 * coming sooner than {@link #CLICK_INTERVAL} after the last accepted click of this provider.
 * <p>
 * Subclasses register child views with addChildClickViewIds and override the hooks they need.
 * An accepted row click calls onItemClick, onSingleClick and onNoDoubleItemClick; an accepted
 * child click calls onItemChildClick, onSingleChildClick, onNoDoubleChildClick, onChildViewClick
 * and onChildClicked; a child long click calls onChildLongClicked. All hooks do nothing by
 * default.
 */
public abstract class ChildClickAdapter<T> extends BaseItemProvider<T> {
    /** Minimum time between two accepted clicks, in milliseconds. */
    public static final long CLICK_INTERVAL = 500L;

    private long lastClickTime = -1;

    public ChildClickAdapter() {
        super();
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
        if (!acceptClick()) {
            return;
        }
        onItemClick(helper, view, data, position);
        onSingleClick(helper, view, data, position);
        onNoDoubleItemClick(helper, view, data, position);
    }

    @Override
    public void onChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
        if (!acceptClick()) {
            return;
        }
        onItemChildClick(helper, view, data, position);
        onSingleChildClick(helper, view, data, position);
        onNoDoubleChildClick(helper, view, data, position);
        onChildViewClick(helper, view, data, position);
        onChildClicked(helper, view, data, position);
    }

    /**
     * Calls onChildLongClicked; the long click is not consumed.
     */
    @Override
    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
        onChildLongClicked(helper, view, data, position);
        return false;
    }

    private boolean acceptClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // ---- row click hooks ----

    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    protected void onSingleClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    protected void onNoDoubleItemClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    // ---- child view click hooks ----

    protected void onItemChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    protected void onSingleChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    protected void onNoDoubleChildClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    protected void onChildViewClick(@NonNull BaseViewHolder helper, @NonNull View view, T data, int position) {
    }

    protected void onChildClicked(BaseViewHolder helper, View view, T data, int position) {
    }

    // ---- child view long click hook ----

    protected void onChildLongClicked(BaseViewHolder helper, View view, T data, int position) {
    }
}
