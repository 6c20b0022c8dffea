// Stand-in for TagLayout of the tag-layout library (com.dl7.tag), which no registry here serves:
// a view group that lays out text tags in wrapping rows. A tap checks or unchecks a tag unless it
// is disabled; disabled tags are drawn greyed out. Only the members the app calls are here.
package com.dl7.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends ViewGroup {
    private static final int COLOR_CHECKED = 0xFF1E88E5;
    private static final int COLOR_NORMAL = 0xFF5F6368;
    private static final int COLOR_DISABLED = 0xFFB0B0B0;

    private final List<Integer> disabled = new ArrayList<>();
    private final List<Integer> checked = new ArrayList<>();
    private final int gap;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = dp(8);
    }

    /** Replaces the tags with these texts, none checked or disabled. */
    public void setTags(List<String> tags) {
        removeAllViews();
        disabled.clear();
        checked.clear();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setGravity(Gravity.CENTER);
            tag.setTextSize(13);
            tag.setPadding(dp(12), dp(5), dp(12), dp(5));
            tag.setOnClickListener(v -> toggle(position));
            addView(tag);
            style(i);
        }
    }

    /** Tags at these positions can't be toggled by the user. */
    public void setDisableTag(List<Integer> positions) {
        disabled.clear();
        if (positions != null) {
            disabled.addAll(positions);
        }
        restyle();
    }

    /** Checks the tags at these positions (and unchecks the others). */
    public void setCheckTag(List<Integer> positions) {
        checked.clear();
        if (positions != null) {
            for (Integer position : positions) {
                if (position != null && position >= 0 && position < getChildCount() && !checked.contains(position)) {
                    checked.add(position);
                }
            }
        }
        restyle();
    }

    /** The positions of the checked tags, in ascending order. */
    public List<Integer> getCheckedPositions() {
        List<Integer> result = new ArrayList<>(checked);
        java.util.Collections.sort(result);
        return result;
    }

    private void toggle(int position) {
        if (disabled.contains(position)) {
            return;
        }
        if (checked.contains(position)) {
            checked.remove(Integer.valueOf(position));
        } else {
            checked.add(position);
        }
        style(position);
    }

    private void restyle() {
        for (int i = 0; i < getChildCount(); i++) {
            style(i);
        }
    }

    private void style(int position) {
        TextView tag = (TextView) getChildAt(position);
        boolean isChecked = checked.contains(position);
        boolean isDisabled = disabled.contains(position);
        int color = isDisabled ? COLOR_DISABLED : (isChecked ? COLOR_CHECKED : COLOR_NORMAL);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(14));
        background.setStroke(dp(1), color);
        background.setColor(isChecked ? (color & 0x00FFFFFF) | 0x22000000 : Color.TRANSPARENT);
        tag.setBackground(background);
        tag.setTextColor(color);
        tag.setEnabled(!isDisabled);
        tag.setSelected(isChecked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += w + gap;
            widest = Math.max(widest, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
