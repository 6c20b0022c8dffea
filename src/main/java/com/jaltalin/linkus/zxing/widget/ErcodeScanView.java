/*
 * Draws a square viewfinder whose size and place are worked out again on every draw from the
 * view's current size. A mask, corner marks and an optional scan line share one Paint whose colour
 * is set before each group. The line runs as a self-posting redraw loop: startAnimation begins it,
 * and each onDraw moves the line and schedules the next frame while animating is true. Detaching
 * from the window clears the flag and ends the loop.
 */
package com.jaltalin.linkus.zxing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Viewfinder over the camera preview: darkens everything outside a centred square, draws the
 * square's corners and, once startAnimation is called, a scan line that moves down the square
 * again and again.
 */
public class ErcodeScanView extends View {

    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFF1E88E5;
    /**
     * About 60 redraws per second.
     */
    private static final long FRAME_DELAY_MS = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final float density;
    /**
     * Only startAnimation sets this and only detaching clears it; once false, onDraw stops posting
     * frames.
     */
    private boolean animating;
    /**
     * The line's distance in pixels below the frame's top.
     */
    private int lineOffset;

    public ErcodeScanView(Context context) {
        this(context, null);
    }

    public ErcodeScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErcodeScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Starts the moving scan line (again from the top). */
    public void startAnimation() {
        lineOffset = 0;
        animating = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        animating = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For example, a 1080 × 1920 view gives side 720, left 180 and top 600.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles (above, left of, right of and below the frame) cover the outside without
        // overlapping, so the mask's alpha is even everywhere.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        int corner = (int) (20 * density);
        int thick = (int) (4 * density);
        // Each corner is two bars, corner long and thick wide, one along each edge.
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        if (animating && side > 0) {
            int lineY = frame.top + lineOffset;
            // The line sits inside the corner bars' thickness and is at least 2 px tall.
            canvas.drawRect(frame.left + thick, lineY, frame.right - thick, lineY + Math.max(2, thick / 2), paint);
            // Moves 3 dp per frame, at least 1 px; for example 9 px at density 3.
            lineOffset += Math.max(1, (int) (3 * density));
            // Wraps to the top before the line reaches the bottom corner bars.
            if (lineOffset >= side - thick) {
                lineOffset = 0;
            }
            // Redraws only the frame's area. A view with no size (side 0) draws no line and
            // schedules nothing.
            postInvalidateDelayed(FRAME_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
