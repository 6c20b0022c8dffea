/*
 * Adds a clear button at the field's end. The layout's end compound drawable, or else the
 * platform's clear icon, serves as the button. updateClearButton adds or removes it when the text,
 * focus or enabled state changes, and onTouchEvent empties the field when a tap ends on it.
 * clearShown tracks whether the button is in place, so an update with no change does nothing.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An input field with a clear button at its end: the button shows while the field has focus and
 * text, and a tap on it empties the field.
 */
public class CleanAbleEditText extends AppCompatEditText {
    private Drawable clearDrawable;
    /**
     * True only while clearDrawable sits in the end slot, which also means clearDrawable is
     * non-null; isOnClearButton relies on that.
     */
    private boolean clearShown;

    public CleanAbleEditText(Context context) {
        this(context, null);
    }

    public CleanAbleEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanAbleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable end = getCompoundDrawablesRelative()[2];
        // Starts true when the layout already set an end drawable, so the updateClearButton call
        // below removes it unless the field has focus and text.
        clearShown = end != null;
        clearDrawable = end != null ? end : ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // A square icon 1.2 times the text size: for example, 40 px text gives a 48 px icon.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearShown && event.getAction() == MotionEvent.ACTION_UP && isOnClearButton(event)) {
            // Clearing fires the text watcher, which hides the button again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnClearButton(MotionEvent event) {
        // The hit strip is the drawable's width inside the end padding, on the left in
        // right-to-left layouts and on the right otherwise.
        int width = clearDrawable.getBounds().width();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return event.getX() <= getPaddingLeft() + width;
        }
        return event.getX() >= getWidth() - getPaddingRight() - width;
    }

    private void updateClearButton() {
        if (clearDrawable == null) {
            return;
        }
        Editable text = getText();
        boolean show = isEnabled() && hasFocus() && text != null && text.length() > 0;
        // Returns early when nothing changed, so typing does not reset the compound drawables on
        // every character.
        if (show == clearShown) {
            return;
        }
        clearShown = show;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Keeps the start, top and bottom drawables and changes only the end slot.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }
}
