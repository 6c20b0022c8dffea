package com.jaltalin.linkus.im.common.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of the IM screens (e.g. while a request to the IM server runs): showing
 * it again replaces the one shown before.
 */
public final class DialogMaker {

    private static ProgressDialog progressDialog;

    private DialogMaker() {
    }

    /**
     * Shows a spinning progress dialog with the message over the given screen's context.
     * cancelable lets back close it.
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        progressDialog = dialog;
        return dialog;
    }

    /** Closes the progress dialog, if one is shown. */
    public static void dismissProgressDialog() {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // its window is gone already
        }
    }
}
