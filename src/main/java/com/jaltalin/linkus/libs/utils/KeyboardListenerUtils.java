package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes, from the height of the window's visible
 * frame: the keyboard counts as shown while more than a quarter of the window is covered.
 */
public final class KeyboardListenerUtils {

    /**
     * Called on the main thread when the keyboard's state changes.
     */
    public interface OnKeyboardStateListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private KeyboardListenerUtils() {
    }

    /**
     * Starts listening on the activity's content view. The listener lives as long as the view.
     */
    public static void register(Activity activity, OnKeyboardStateListener listener) {
        if (activity == null || listener == null || activity.getWindow() == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect frame = new Rect();
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(frame);
                int total = root.getRootView().getHeight();
                if (total <= 0) {
                    return;
                }
                boolean nowShown = total - frame.bottom > total / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    if (nowShown) {
                        listener.onKeyboardShow();
                    } else {
                        listener.onKeyboardHide();
                    }
                }
            }
        });
    }
}
