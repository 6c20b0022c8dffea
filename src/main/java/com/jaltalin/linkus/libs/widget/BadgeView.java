package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A red badge: either a small dot (showDotView) or a pill with a short text such as "New"
 * (setBadgeText). It is hidden while it has nothing to show.
 */
public class BadgeView extends AppCompatTextView {
    private static final int BADGE_COLOR = Color.parseColor("#FF4D4F");
    private static final int DOT_SIZE_DP = 8;

    private final GradientDrawable background = new GradientDrawable();
    private boolean dotMode;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background.setColor(BADGE_COLOR);
        background.setCornerRadius(dp(100));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padding = (int) dp(5);
        setPadding(padding, 0, padding, 0);
        if (TextUtils.isEmpty(getText())) {
            setVisibility(GONE);
        }
    }

    /** Shows or hides the dot; the dot has no text. */
    public void showDotView(boolean show) {
        dotMode = true;
        setText("");
        setPadding(0, 0, 0, 0);
        setVisibility(show ? VISIBLE : GONE);
        requestLayout();
    }

    /** Shows text in the badge; an empty text hides it. */
    public void setBadgeText(String text) {
        dotMode = false;
        int padding = (int) dp(5);
        setPadding(padding, 0, padding, 0);
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dotMode) {
            int size = (int) dp(DOT_SIZE_DP);
            setMeasuredDimension(size, size);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A single character stays a circle.
        if (getMeasuredWidth() < getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
