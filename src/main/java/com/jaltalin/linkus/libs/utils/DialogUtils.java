/*
 * Every public method resolves its texts and then calls canShow before the private show, which
 * builds, shows and returns the dialog. The resource-id overloads turn ids into text with text(),
 * where 0 becomes null. The CharSequence overloads pass title and message as given.
 * showConfirmDialog, showAlertDialog and showTipDialog only forward to the matching showDialog, so
 * with the same arguments they give the same dialog. The single-button paths reach show with a
 * negative id of 0 and no listener.
 */
package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Builds and shows AlertDialogs (androidx.appcompat). A title of 0 or an empty title shows no
 * title. A null listener just closes the dialog when its button is pressed. Nothing is shown,
 * and null is returned, unless the context is (or wraps) an activity that is not finishing.
 */
public class DialogUtils {
    /**
     * Log tag for the warning canShow writes when it refuses a context.
     */
    private static final String TAG = "DialogUtils";

    private DialogUtils() {
    }

    /**
     * A dialog with a positive and a negative button.
     */
    public static AlertDialog showDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                         @StringRes int positiveId, @StringRes int negativeId,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable) {
        // Checked before any text is resolved, so a context without a live activity returns null
        // without a resource lookup.
        if (!canShow(context)) {
            return null;
        }
        // A titleId or messageId of 0 reaches show as null, and a null title then adds no title to
        // the builder.
        return show(context, text(context, titleId), text(context, messageId), positiveId, positiveListener,
                negativeId, negativeListener, cancelable);
    }

    public static AlertDialog showDialog(Context context, CharSequence title, CharSequence message,
                                         @StringRes int positiveId, @StringRes int negativeId,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable) {
        // Same check as the resource-id overload; title and message are used as they are, with no
        // lookup.
        if (!canShow(context)) {
            return null;
        }
        return show(context, title, message, positiveId, positiveListener, negativeId, negativeListener, cancelable);
    }

    /**
     * A dialog with a single (positive) button.
     */
    public static AlertDialog showDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                         @StringRes int positiveId,
                                         DialogInterface.OnClickListener positiveListener,
                                         boolean cancelable) {
        if (!canShow(context)) {
            return null;
        }
        // Passing 0 as the negative id makes show skip the negative button, so only the positive
        // one appears.
        return show(context, text(context, titleId), text(context, messageId), positiveId, positiveListener,
                0, null, cancelable);
    }

    /**
     * A confirmation with a positive and a negative button.
     */
    public static AlertDialog showConfirmDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                                @StringRes int positiveId, @StringRes int negativeId,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener,
                                                boolean cancelable) {
        // Pure forwarding: the dialog is built exactly as by showDialog with the same arguments.
        return showDialog(context, titleId, messageId, positiveId, negativeId, positiveListener, negativeListener,
                cancelable);
    }

    public static AlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                                @StringRes int positiveId, @StringRes int negativeId,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener,
                                                boolean cancelable) {
        return showDialog(context, title, message, positiveId, negativeId, positiveListener, negativeListener,
                cancelable);
    }

    /**
     * A confirmation with a single (positive) button.
     */
    public static AlertDialog showConfirmDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                                @StringRes int positiveId,
                                                DialogInterface.OnClickListener positiveListener,
                                                boolean cancelable) {
        return showDialog(context, titleId, messageId, positiveId, positiveListener, cancelable);
    }

    /**
     * An alert with a single (positive) button.
     */
    public static AlertDialog showAlertDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                              @StringRes int positiveId,
                                              DialogInterface.OnClickListener positiveListener,
                                              boolean cancelable) {
        return showDialog(context, titleId, messageId, positiveId, positiveListener, cancelable);
    }

    /**
     * A tip with a single (positive) button.
     */
    public static AlertDialog showTipDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                            @StringRes int positiveId,
                                            DialogInterface.OnClickListener positiveListener,
                                            boolean cancelable) {
        return showDialog(context, titleId, messageId, positiveId, positiveListener, cancelable);
    }

    private static AlertDialog show(Context context, CharSequence title, CharSequence message,
                                    int positiveId, DialogInterface.OnClickListener positiveListener,
                                    int negativeId, DialogInterface.OnClickListener negativeListener,
                                    boolean cancelable) {
        // setCancelable on the builder decides whether the back key closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // An id of 0 adds no button of that kind, so with both ids 0 the dialog has no buttons at
        // all.
        if (positiveId != 0) {
            builder.setPositiveButton(positiveId, positiveListener);
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, negativeListener);
        }
        AlertDialog dialog = builder.create();
        // Touching outside follows the same flag, so a non-cancelable dialog closes only through a
        // button or dialog.dismiss().
        dialog.setCanceledOnTouchOutside(cancelable);
        // The shown dialog is returned so the caller can dismiss it or update it later.
        dialog.show();
        return dialog;
    }

    private static CharSequence text(Context context, int resId) {
        // Maps 0 to null rather than looking it up, and TextUtils.isEmpty treats null as empty.
        return resId == 0 ? null : context.getText(resId);
    }

    /**
     * A dialog needs a window token, so the context must be, or wrap, a live Activity.
     */
    private static boolean canShow(Context context) {
        Context current = context;
        // Follows the chain of base contexts. A ContextThemeWrapper around an Activity is
        // unwrapped on the next pass, which then finds the Activity. A chain that ends in a
        // context that is not a ContextWrapper ends the loop with false.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                Activity activity = (Activity) current;
                // A finishing activity and a destroyed one are both refused, so no dialog is
                // attached to a window that is going away.
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            // A wrapper whose base is itself would keep the loop running forever, so the walk
            // stops there.
            if (base == current) {
                break;
            }
            current = base;
        }
        // The context's toString in the log shows which kind of context a caller passed in.
        Log.w(TAG, "dialog not shown: no live activity for " + context);
        return false;
    }
}
