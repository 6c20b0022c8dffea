/*
 * Builds a wheel of whole-second values, kept as strings, and hands the picked value back to a
 * listener as an int. B fills the wheel from the layout's views and wires the two buttons, and
 * getMaxHeight limits how tall the popup may grow.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.widget.loopview.LoopView;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup for a custom ring timeout: a wheel of seconds from MIN_TIMEOUT to MAX_TIMEOUT,
 * starting at the current timeout. Confirming reports the chosen seconds after the popup closes.
 */
public class TimeoutSelectPopupView extends BottomPopupView {
    /**
     * The bounds are inclusive, so the wheel holds 600 - 5 + 1 = 596 entries, with "5" at index 0.
     */
    private static final int MIN_TIMEOUT = 5;
    private static final int MAX_TIMEOUT = 600;

    private final Context context;
    private final int timeout;
    private final OnTimeoutSelectListener listener;

    public TimeoutSelectPopupView(@NonNull Context context, int timeout, OnTimeoutSelectListener listener) {
        super(context);
        this.context = context;
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_ring_timeout;
    }

    @Override
    protected void B() {
        super.B();
        LoopView timeoutLoop = findViewById(R.id.lvTimeout);
        List<String> values = new ArrayList<>();
        for (int i = MIN_TIMEOUT; i <= MAX_TIMEOUT; i++) {
            values.add(String.valueOf(i));
        }
        timeoutLoop.setItems(values);
        // A timeout outside 5..600 (for example 3 or 900) has no entry, so indexOf gives -1 and
        // the wheel starts at index 0, showing 5.
        int index = values.indexOf(String.valueOf(timeout));
        timeoutLoop.setInitPosition(index != -1 ? index : 0);

        TextView cancel = findViewById(R.id.tv_cancel);
        TextView confirm = findViewById(R.id.tv_confirm);
        cancel.setOnClickListener(v -> n());
        confirm.setOnClickListener(v -> {
            // Every item is a decimal string built above, so the parse gives back the seconds
            // shown; it is read at tap time, before p runs.
            int selected = Integer.parseInt(timeoutLoop.getSelectedItemValue());
            p(() -> {
                // A null listener is allowed; the confirm tap then reports nothing.
                if (listener != null) {
                    listener.onTimeoutSelected(selected);
                }
            });
        });
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at 70% of the screen height; for example, a 1600 px screen gives 1120 px.
        return (int) (ScreenUtils2.getScreenHeight(context) * 0.7f);
    }

    /** Gets the chosen timeout, in seconds. */
    public interface OnTimeoutSelectListener {
        void onTimeoutSelected(int timeout);
    }
}
