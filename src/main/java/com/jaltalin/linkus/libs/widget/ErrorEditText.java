package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input field that marks an error with a red line under it instead of the error popup: the
 * line shows while an error is set (setError) and goes when the user types.
 */
public class ErrorEditText extends AppCompatEditText {
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasError;

    public ErrorEditText(Context context) {
        this(context, null);
    }

    public ErrorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ErrorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        errorPaint.setColor(Color.parseColor("#FF4D4F"));
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        hasError = error != null;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (hasError) {
            hasError = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasError) {
            float stroke = 2 * getResources().getDisplayMetrics().density;
            int bottom = getHeight() + getScrollY();
            canvas.drawRect(getScrollX(), bottom - stroke, getScrollX() + getWidth(), bottom, errorPaint);
        }
    }
}
