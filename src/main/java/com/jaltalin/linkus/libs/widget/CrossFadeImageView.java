package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cloud.aioc.defaultdialer.R;

/**
 * An image that cross-fades between its src and a second image, altSrc. altSrcAlpha (0..1, set by
 * an animation such as a MotionLayout custom attribute) is how much of altSrc shows: at 0 only
 * src is seen, at 1 only altSrc.
 */
public class CrossFadeImageView extends AppCompatImageView {
    private Drawable altSrc;
    private float altSrcAlpha;

    public CrossFadeImageView(Context context) {
        this(context, null);
    }

    public CrossFadeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossFadeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrossFadeImageView);
        altSrc = a.getDrawable(R.styleable.CrossFadeImageView_altSrc);
        altSrcAlpha = a.getFloat(R.styleable.CrossFadeImageView_altSrcAlpha, 0f);
        a.recycle();
    }

    /** How much of altSrc shows, from 0 (none) to 1 (only altSrc). */
    public float getAltSrcAlpha() {
        return altSrcAlpha;
    }

    public void setAltSrcAlpha(float alpha) {
        altSrcAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable src = getDrawable();
        if (altSrc == null || src == null) {
            super.onDraw(canvas);
            return;
        }
        src.setAlpha(Math.round(255 * (1 - altSrcAlpha)));
        super.onDraw(canvas);
        src.setAlpha(255);
        if (altSrcAlpha > 0) {
            altSrc.setBounds(src.getBounds());
            altSrc.setAlpha(Math.round(255 * altSrcAlpha));
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (getImageMatrix() != null) {
                canvas.concat(getImageMatrix());
            }
            altSrc.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
