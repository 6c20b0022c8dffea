/*
 * Routes every public variant through showRes or showText, which drop null or empty text and a
 * zero resource id, then run showNow on the main thread, posting it there when called from another
 * thread. showNow cancels the toast kept in current before making the new one, so only the newest
 * is on screen. The context comes from SpUtils.appContext; while that returns null nothing is
 * shown.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Shows Toasts from any thread with the application context. A new toast replaces the one still
 * on screen. The many names are kept for their callers; show/showShort/showToast/showTip/... all
 * show a short toast with the given text or string resource. Empty text shows nothing.
 */
public class ToastUtils {
    /**
     * Handler bound to the main looper, where toasts are created and shown.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * The last toast shown; it is read and replaced only in showNow, which runs on the main
     * thread, so only that thread touches it.
     */
    private static Toast current;

    private ToastUtils() {
    }

    public static void show(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showText(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showRes(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showTip(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showTip(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showNotice(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Errors stay a little longer on screen.
     */
    public static void showError(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_LONG);
    }

    public static void showError(CharSequence text) {
        showText(text, Toast.LENGTH_LONG);
    }

    public static void showWarning(@StringRes int resId) {
        showRes(resId, Toast.LENGTH_LONG);
    }

    private static void showRes(int resId, int duration) {
        Context context = context();
        // Resource id 0 is never a valid resource, so it is skipped rather than looked up.
        if (context == null || resId == 0) {
            return;
        }
        // getText keeps any styling of the string resource, and the toast shows it with that
        // styling.
        showText(context.getText(resId), duration);
    }

    private static void showText(CharSequence text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // On the main thread the toast shows at once; otherwise it is posted, so a call from a
        // worker thread returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text, duration);
        } else {
            MAIN_HANDLER.post(() -> showNow(text, duration));
        }
    }

    private static void showNow(CharSequence text, int duration) {
        // The context is read again here because a posted call runs later than the check in
        // showRes.
        Context context = context();
        if (context == null) {
            return;
        }
        // Cancelling first means a quick series of calls shows only the newest text instead of
        // queueing each toast.
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, duration);
        current.show();
    }

    private static Context context() {
        return SpUtils.appContext();
    }
}
