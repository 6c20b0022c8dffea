/*
 * Gives an image view press feedback and an optional disabled tint. drawableStateChanged halves
 * the alpha while the view is pressed and enabled. applyTint runs when the disable color is set or
 * the enabled state changes, and tints the image only while the view is disabled.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

/**
 * An image button: it dims while pressed, and while disabled it is tinted with the disable color
 * when one is set.
 */
public class ClickImageView extends AppCompatImageView {
    private static final float PRESSED_ALPHA = 0.5f;

    private int disableColor;
    private boolean hasDisableColor;

    public ClickImageView(Context context) {
        this(context, null);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without clickable the view never gets a pressed state, so the dimming would never show.
        setClickable(true);
    }

    /** The tint used while the view is disabled. */
    public void setDisableColor(@ColorRes int colorRes) {
        disableColor = ContextCompat.getColor(getContext(), colorRes);
        hasDisableColor = true;
        applyTint();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A disabled view stays fully opaque even when pressed.
        setAlpha(isPressed() && isEnabled() ? PRESSED_ALPHA : 1f);
    }

    private void applyTint() {
        // Until setDisableColor is called, the image tint is left alone.
        if (!hasDisableColor) {
            return;
        }
        // A null tint on an enabled view removes the disable tint and shows the image's own
        // colors.
        ImageViewCompat.setImageTintList(this, isEnabled() ? null : ColorStateList.valueOf(disableColor));
    }
}
