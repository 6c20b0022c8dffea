/*
 * Uses one GradientDrawable as its background and recolors it through updateShape whenever the
 * size or the drawable state changes. The base color comes from rcb_color, else from a color
 * background set by style or XML, else a fixed blue. Pressed and disabled states show only as
 * changes to the fill.
 */
package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import cloud.aioc.defaultdialer.R;

/**
 * A button drawn as a rounded rectangle filled with its color (the rcb_color attribute, else a
 * plain color background); rcb_radius sets the corner radius, by default half the height (a
 * pill). It is drawn lighter while disabled and darker while pressed.
 */
public class RoundCornerButton extends AppCompatButton {
    private final GradientDrawable shape = new GradientDrawable();
    private float radius = -1;
    private int color;

    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable background = getBackground();
        // Read before setBackground replaces the background, so an XML color background becomes
        // the default fill.
        color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.parseColor("#006EFF");
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerButton);
        color = a.getColor(R.styleable.RoundCornerButton_rcb_color, color);
        // -1 means no radius was given, and updateShape then uses half the height.
        radius = a.getDimension(R.styleable.RoundCornerButton_rcb_radius, -1);
        a.recycle();
        setAllCaps(false);
        setStateListAnimator(null);
        updateShape();
        setBackground(shape);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Needed for the pill radius, which depends on the height; at construction the height is
        // 0, so the radius starts at 0.
        updateShape();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This can run from the super constructor before the field initializer sets shape, so
        // shape may still be null here.
        if (shape != null) {
            updateShape();
        }
    }

    private void updateShape() {
        // A 48 px tall button with no rcb_radius gets a 24 px radius.
        shape.setCornerRadius(radius >= 0 ? radius : getHeight() / 2f);
        int fill = color;
        if (!isEnabled()) {
            // Keeps the hue and scales the alpha to 2/5: an opaque 255 becomes 102.
            fill = Color.argb(Color.alpha(color) * 2 / 5, Color.red(color), Color.green(color), Color.blue(color));
        } else if (isPressed()) {
            // Scales each channel to 4/5 and makes the fill opaque: (0,110,255) becomes
            // (0,88,204).
            fill = Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
        }
        shape.setColor(ColorStateList.valueOf(fill));
    }
}
