package com.jaltalin.linkus.message.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Puts text into an input box at the cursor. Emoji are plain Unicode text here, so they need no
 * images of their own; align and scale are the emoji image settings of the caller and have no
 * effect on Unicode emoji.
 */
public final class TextInserter {

    private TextInserter() {
    }

    /**
     * Inserts text at the cursor (replacing a selection; at the end when the box has no cursor)
     * and puts the cursor after it.
     */
    public static void insert(Context context, EditText editText, String text, int align, float scale) {
        if (editText == null || TextUtils.isEmpty(text)) {
            return;
        }
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = editable.length();
        }
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        editable.replace(from, to, text);
        editText.setSelection(Math.min(from + text.length(), editText.getText().length()));
    }
}
