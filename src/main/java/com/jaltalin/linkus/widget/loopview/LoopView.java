/*
 * Models the wheel's turn as a pixel offset and derives every item index from it by dividing by
 * itemHeight and wrapping with normalize. Touch moves the offset through moveTo, which reports
 * each turn to the listener. On release, settleAt or a fling hands the motion to the Scroller.
 * computeScroll follows the Scroller and, when it stops, select snaps the offset back into the
 * first lap and reports a changed item. setItems and setInitPosition set the state directly and
 * tell no listener.
 */
package com.jaltalin.linkus.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker whose items repeat endlessly (after the last item comes the first again), such
 * as the hours 0-23. It shows a few items with the selected one in the middle band, between two
 * lines, larger and darker; drag or fling it to turn it, and it settles on the nearest item.
 */
public class LoopView extends View {
    /**
     * Sets both the measured height (five item heights plus padding) and the number of rows drawn
     * around the band.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SELECTED_COLOR = Color.parseColor("#1D2129");
    private static final int OTHER_COLOR = Color.parseColor("#C9CDD4");
    private static final int LINE_COLOR = Color.parseColor("#E5E6EB");

    private final List<String> items = new ArrayList<>();
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    /**
     * 44 dp in pixels, for example 88 px at density 2.
     */
    private final int itemHeight;

    /** Turn of the wheel in px: item i is in the band when offset == i * itemHeight. */
    private float offset;
    /**
     * Stays in 0..size-1 through normalize. moveTo leaves it alone, so during a drag it still
     * holds the last settled item.
     */
    private int selectedIndex;
    private float lastY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private OnItemScrollListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (44 * density);
        selectedPaint.setColor(SELECTED_COLOR);
        selectedPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(OTHER_COLOR);
        otherPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, density));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public void setItems(List<String> values) {
        items.clear();
        if (values != null) {
            items.addAll(values);
        }
        // Index and offset both go back to 0 so they agree for the new list.
        selectedIndex = 0;
        offset = 0;
        invalidate();
    }

    /** Selects the item at position without telling the listener. */
    public void setInitPosition(int position) {
        // normalize takes the remainder by items.size(), which throws ArithmeticException for an
        // empty list. onDraw and onTouchEvent have the same guard.
        if (items.isEmpty()) {
            return;
        }
        // Any int is accepted and wrapped: position 25 with 24 items selects 1, and -1 selects 23.
        selectedIndex = normalize(position);
        offset = selectedIndex * (float) itemHeight;
        invalidate();
    }

    public void setOnItemScrollListener(OnItemScrollListener listener) {
        this.listener = listener;
    }

    /** The text of the selected item, null when there are no items. */
    public String getSelectedItemValue() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The default width is four times the selected text size, for example 20 sp at
        // scaledDensity 2 is 40 px, giving 160 px.
        int width = resolveSize((int) (selectedPaint.getTextSize() * 4), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float centreY = getHeight() / 2f;
        float centreX = getWidth() / 2f;
        float bandTop = centreY - itemHeight / 2f;
        canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
        canvas.drawLine(0, bandTop + itemHeight, getWidth(), bandTop + itemHeight, linePaint);

        // One extra row is drawn on each side so rows sliding in at the edges appear while
        // turning. For example, offset 130 and itemHeight 88 give floor 1, so first is -2 and last
        // is 5, eight rows.
        int first = (int) Math.floor(offset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        int last = first + VISIBLE_ITEMS + 2;
        for (int i = first; i <= last; i++) {
            // Row i is centred when offset equals i * itemHeight; rows above it have smaller i,
            // and negative i wraps through normalize.
            float itemCentre = centreY + i * itemHeight - offset;
            float distance = Math.abs(itemCentre - centreY);
            // Only the row whose centre lies within half an item of the middle gets the large dark
            // paint, so the style switches as a row crosses that point.
            Paint paint = distance < itemHeight / 2f ? selectedPaint : otherPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so subtracting the mean of ascent and descent puts the glyphs'
            // middle on itemCentre.
            float baseline = itemCentre - (fm.ascent + fm.descent) / 2;
            canvas.drawText(items.get(normalize(i)), centreX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running fling or settle so the finger picks up the wheel where it
                // stands.
                scroller.forceFinished(true);
                lastY = event.getY();
                dragging = false;
                // Keeps the parent from intercepting the gesture, so vertical moves reach this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // Moves within touch slop are ignored so a tap does not nudge the wheel. The first
                // counted move applies the whole distance from the down point.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    lastY = event.getY();
                    // A downward drag (dy > 0) lowers the offset, bringing earlier items into the
                    // band.
                    moveTo(offset - dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the system maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap above or below the band turns the wheel to the tapped item.
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // For example, height 440 (middle 220), itemHeight 88 and a tap at y 400 give
                    // 180 / 88 ≈ 2.05, rounded to 2 steps below the current item.
                    settleAt(Math.round(offset / itemHeight) + steps);
                } else if (Math.abs(velocity) > minFling) {
                    int start = Math.round(offset);
                    // The velocity is negated because an upward fling (negative y velocity) must
                    // raise the offset. Bounds of half the int range lie far beyond any fling
                    // distance, so the wheel is not clamped.
                    scroller.fling(0, start, 0, (int) -velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                    // Snaps the fling's end to an item. For example, a final y of 300 with
                    // itemHeight 88 gives round(3.41) = 3, so the fling ends at 264.
                    int target = Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight;
                    scroller.setFinalY(target);
                    postInvalidateOnAnimation();
                } else {
                    // A slow release, or a cancel without a drag, eases to the nearest item.
                    settleAt(Math.round(offset / itemHeight));
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves the offset with it and reports the turn to the
        // listener.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                // onItemSelected fires only here, once per settle, never during the drag itself.
                select(Math.round(offset / itemHeight));
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void settleAt(int step) {
        int start = Math.round(offset);
        // Animates for 200 ms from the current offset to the step's exact position. For example,
        // offset 130 and step 1 give dy = 88 - 130 = -42.
        scroller.startScroll(0, start, 0, step * itemHeight - start, 200);
        postInvalidateOnAnimation();
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        int centreStep = Math.round(offset / itemHeight);
        if (listener != null) {
            // For example, offset 100 and itemHeight 88 give centreStep 1 and top = 88 - 100 =
            // -12.
            int top = (int) (centreStep * itemHeight - offset);
            listener.onItemScrolled(this, normalize(centreStep), top, itemHeight, items.size());
        }
        invalidate();
    }

    private void select(int step) {
        int old = selectedIndex;
        // For example, a step of -1 with 24 items gives 23.
        selectedIndex = normalize(step);
        // Keeps the turn small so it never overflows, whatever the number of turns.
        offset = selectedIndex * (float) itemHeight;
        invalidate();
        // Settling back on the same item, as after a short drag, reports nothing.
        if (listener != null && old != selectedIndex) {
            listener.onItemSelected(this, selectedIndex, old, items.size());
        }
    }

    private int normalize(int index) {
        int size = items.size();
        // Java's % keeps the dividend's sign, so adding size folds negatives: -1 % 24 = -1, then
        // -1 + 24 = 23, then 23 % 24 = 23.
        return ((index % size) + size) % size;
    }
}
