package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider line between the items of a list (not after the last one). The line has a
 * color, a thickness and insets at its start and end, all given in setDivider (sizes in dp).
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private final int orientation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int startInset;
    private int endInset;

    /**
     * @param orientation LinearLayoutManager.VERTICAL (1) for lines between rows, HORIZONTAL (0)
     *                    for lines between columns
     */
    public SpacesItemDecoration(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        setDivider(android.R.color.darker_gray, 1, 0, 0);
    }

    /**
     * @param colorRes   color of the line
     * @param sizeDp     thickness of the line
     * @param startDp    inset at the line's start (left of a row's line)
     * @param endDp      inset at the line's end
     */
    public void setDivider(@ColorRes int colorRes, int sizeDp, int startDp, int endDp) {
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, colorRes));
        size = Math.max(1, (int) (sizeDp * density + 0.5f));
        startInset = (int) (startDp * density + 0.5f);
        endInset = (int) (endDp * density + 0.5f);
    }

    /** Same as {@link #setDivider(int, int, int, int)}. */
    public void setDividerStyle(@ColorRes int colorRes, int sizeDp, int startDp, int endDp) {
        setDivider(colorRes, sizeDp, startDp, endDp);
    }

    /** Same as {@link #setDivider(int, int, int, int)}. */
    public void setParam(@ColorRes int colorRes, int sizeDp, int startDp, int endDp) {
        setDivider(colorRes, sizeDp, startDp, endDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.setEmpty();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom() + (int) child.getTranslationY();
                c.drawRect(parent.getPaddingLeft() + startInset, top,
                        parent.getWidth() - parent.getPaddingRight() - endInset, top + size, paint);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop() + startInset,
                        left + size, parent.getHeight() - parent.getPaddingBottom() - endInset, paint);
            }
        }
    }
}
