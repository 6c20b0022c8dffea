package com.jaltalin.linkus.libs.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nukc.stateview.StateView;

import cloud.aioc.defaultdialer.R;

/**
 * The screen work shared by the base activities and fragments: toasts, the progress dialog, the
 * pages of a StateView (empty, retry, loading) and the soft keyboard. Each base class owns one.
 * <p>
 * The StateView pages are vertical groups whose children are a spacer, an image, a message and
 * an action text (children 0 to 3); the image and message also carry the ids iv_state and
 * tv_message.
 */
final class ScreenDelegate {

    /** Delay of closeProgressDialogDelay, long enough to read a final message such as "Succeeded". */
    static final long CLOSE_DELAY_MS = 500;

    /** Delay before the keyboard is shown, so the field is laid out and focused first. */
    static final long KEYBOARD_DELAY_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closeRunnable = this::closeProgress;

    private Dialog progressDialog;
    private TextView progressMessage;

    /** Image and message of the empty page (setStateViewResId / setEmptyStateViewResId). */
    private int emptyImageRes;
    private int emptyMessageRes;

    /* ------------------------------------------------------------------ toasts */

    static void toast(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /** The string of resId, formatted with args when there are any; null for a missing id. */
    static CharSequence text(Context context, int resId, Object... args) {
        if (context == null || resId == 0 || resId == -1) {
            return null;
        }
        if (args == null || args.length == 0) {
            return context.getText(resId);
        }
        return context.getString(resId, args);
    }

    /**
     * A toast whose view is inflated from layoutRes. The text goes into the view with id
     * tv_toast, or into the root when the root itself is a TextView.
     */
    static void toastWithView(Context context, int textRes, int layoutRes) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        View view = LayoutInflater.from(app).inflate(layoutRes, null);
        TextView textView = view.findViewById(R.id.tv_toast);
        if (textView == null && view instanceof TextView) {
            textView = (TextView) view;
        }
        if (textView != null) {
            textView.setText(textRes);
        }
        Toast toast = new Toast(app);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /* ------------------------------------------------------------------ progress dialog */

    /**
     * Shows the progress dialog with the given message (none when empty). A large dialog has a
     * bigger spinner and can't be cancelled with the back key; a normal one can. An open dialog
     * is reused and only gets the new message.
     */
    void showProgress(Activity activity, CharSequence message, boolean large) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        handler.removeCallbacks(closeRunnable);
        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
            closeProgress();
            progressDialog = new Dialog(activity, R.style.BaseProgressDialog);
            progressDialog.setOwnerActivity(activity);
            progressDialog.setContentView(R.layout.base_dialog_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressMessage = progressDialog.findViewById(R.id.base_progress_message);
        }
        ProgressBar bar = progressDialog.findViewById(R.id.base_progress_bar);
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        int size = activity.getResources().getDimensionPixelSize(
                large ? R.dimen.base_progress_large : R.dimen.base_progress_normal);
        params.width = size;
        params.height = size;
        bar.setLayoutParams(params);
        progressDialog.setCancelable(!large);
        setProgressMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Replaces the message of the progress dialog; nothing happens when none was shown. */
    void updateProgress(CharSequence message) {
        if (progressDialog != null) {
            setProgressMessage(message);
        }
    }

    private void setProgressMessage(CharSequence message) {
        progressMessage.setText(message);
        progressMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    void closeProgress() {
        handler.removeCallbacks(closeRunnable);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                Activity owner = progressDialog.getOwnerActivity();
                if (owner == null || !owner.isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = null;
            progressMessage = null;
        }
    }

    void closeProgressDelayed() {
        handler.removeCallbacks(closeRunnable);
        handler.postDelayed(closeRunnable, CLOSE_DELAY_MS);
    }

    /* ------------------------------------------------------------------ state pages */

    /** stateView, or when there is none yet a new one laid over content once content has a parent. */
    static StateView stateViewOver(StateView stateView, View content) {
        return stateView == null && content != null && content.getParent() != null ? StateView.inject(content) : stateView;
    }

    /**
     * Remembers the empty page's image and message and puts them on the given state view's empty
     * page, which stays hidden.
     */
    void setEmptyRes(StateView stateView, int imageRes, int messageRes) {
        emptyImageRes = imageRes;
        emptyMessageRes = messageRes;
        if (stateView != null) {
            // The page is made on the first show; filled then, it keeps its content when shown
            // again later through showEmpty().
            boolean wasShown = stateView.getVisibility() == View.VISIBLE;
            fillPage(stateView.showEmpty(), imageRes, messageRes, 0, 0, null);
            if (!wasShown) {
                stateView.showContent();
            }
        }
    }

    View showEmpty(StateView stateView) {
        if (stateView == null) {
            return null;
        }
        View page = stateView.showEmpty();
        fillPage(page, emptyImageRes, emptyMessageRes, 0, 0, null);
        return page;
    }

    /**
     * Shows the retry page with its image, message, action text and action background; a tap on
     * the action runs listener.
     */
    View showRetry(StateView stateView, int imageRes, int messageRes, int actionTextRes,
                   int actionBackgroundRes, View.OnClickListener listener) {
        if (stateView == null) {
            return null;
        }
        View page = stateView.showRetry();
        fillPage(page, imageRes, messageRes, actionTextRes, actionBackgroundRes, listener);
        return page;
    }

    /**
     * The network error page: the retry page with the empty page's image and message and a
     * "Reload" action that runs listener.
     */
    View showNetworkError(StateView stateView, StateView.OnRetryClickListener listener) {
        return showRetry(stateView, emptyImageRes, emptyMessageRes, R.string.base_reload,
                R.drawable.base_bg_button, v -> {
                    if (listener != null) {
                        listener.onRetryClick();
                    }
                });
    }

    static void showLoading(StateView stateView) {
        if (stateView != null) {
            stateView.showLoading();
        }
    }

    static void showContent(StateView stateView) {
        if (stateView != null) {
            stateView.showContent();
        }
    }

    private static void fillPage(View page, int imageRes, int messageRes, int actionTextRes,
                                 int actionBackgroundRes, View.OnClickListener listener) {
        if (!(page instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) page;
        ImageView image = page.findViewById(R.id.iv_state);
        if (image == null && group.getChildCount() > 1 && group.getChildAt(1) instanceof ImageView) {
            image = (ImageView) group.getChildAt(1);
        }
        TextView message = page.findViewById(R.id.tv_message);
        if (message == null && group.getChildCount() > 2 && group.getChildAt(2) instanceof TextView) {
            message = (TextView) group.getChildAt(2);
        }
        TextView action = group.getChildCount() > 3 && group.getChildAt(3) instanceof TextView
                ? (TextView) group.getChildAt(3) : null;
        if (image != null && imageRes != 0) {
            image.setImageResource(imageRes);
        }
        if (message != null && messageRes != 0) {
            message.setText(messageRes);
        }
        if (action != null) {
            if (actionTextRes != 0) {
                action.setText(actionTextRes);
                action.setVisibility(View.VISIBLE);
            }
            if (actionBackgroundRes != 0) {
                action.setBackgroundResource(actionBackgroundRes);
            }
            if (listener != null) {
                action.setOnClickListener(listener);
            }
        }
    }

    /* ------------------------------------------------------------------ keyboard, network */

    static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /** Focuses the field and shows the keyboard for it after a short delay. */
    void showKeyboardDelayed(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, KEYBOARD_DELAY_MS);
    }

    static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /* ------------------------------------------------------------------ handler */

    void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /** Drops pending work and closes the dialog; called when the owner goes away. */
    void release() {
        handler.removeCallbacksAndMessages(null);
        closeProgress();
    }
}
