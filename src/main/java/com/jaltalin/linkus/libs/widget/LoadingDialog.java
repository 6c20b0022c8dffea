/*
 * Shows a small dialog whose content is built in code in onCreate: a vertical, centered panel on a
 * translucent, rounded dark background, holding a spinner above a white message. The constructor
 * only stores the message resource and sets how the dialog can be closed. The view is built on
 * first creation, and that is when the message text is read.
 */
package com.jaltalin.linkus.libs.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * A small dialog with a spinner and a message, shown while something loads (an update check).
 */
public class LoadingDialog extends Dialog {
    private final int messageRes;

    /**
     * @param messageRes the message under the spinner
     * @param cancelable whether back closes the dialog
     */
    public LoadingDialog(Activity activity, @StringRes int messageRes, boolean cancelable) {
        super(activity);
        this.messageRes = messageRes;
        setCancelable(cancelable);
        // Touches outside never close the dialog, even when cancelable is true; only back can.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density: at density 2 the padding is 40 px, the minimum width
        // 240 px and the corner radius 16 px.
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        content.addView(new ProgressBar(getContext()));
        TextView message = new TextView(getContext());
        message.setText(messageRes);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setPadding(0, padding / 2, 0, 0);
        content.addView(message);

        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only the rounded panel show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
