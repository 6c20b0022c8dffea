package com.jaltalin.linkus.im.common.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title and a list of choices; tapping a choice closes the dialog and runs what
 * was added with it.
 */
public class CustomAlertDialog {

    /** What a choice does when it is tapped. */
    public interface OnItemClickListener {
        void onClick();
    }

    private final Context context;
    private CharSequence title;
    private final List<CharSequence> items = new ArrayList<>();
    private final List<OnItemClickListener> listeners = new ArrayList<>();

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public void setTitle(int titleRes) {
        this.title = context.getString(titleRes);
    }

    /** Adds a choice at the end of the list. */
    public void addItem(String itemTitle, OnItemClickListener listener) {
        items.add(itemTitle);
        listeners.add(listener);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new CharSequence[0]), (dialog, which) -> {
                    dialog.dismiss();
                    OnItemClickListener listener = listeners.get(which);
                    if (listener != null) {
                        listener.onClick();
                    }
                })
                .show();
    }
}
