// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: attach popup drawn as a bubble (a
// rounded body with an arrow pointing at the anchor). The one-letter setters are the callers' names.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;


import com.lxj.xpopup.util.d_2;

public abstract class BubbleAttachPopupView extends AttachPopupView {
    private final BubbleDrawable bubble = new BubbleDrawable();
    private int shadowSize;
    private int arrowHeight;

    public BubbleAttachPopupView(Context context) {
        super(context);
        bubble.radius = d_2.k(context, 6);
        bubble.arrowWidth = d_2.k(context, 12);
        arrowHeight = d_2.k(context, 8);
        popupContainer.setBackground(bubble);
        updatePadding();
    }

    /** Sets the bubble colour. */
    public BubbleAttachPopupView S(int color) {
        bubble.paint.setColor(color);
        bubble.invalidateSelf();
        return this;
    }

    /** Sets the shadow size in px; 0 draws no shadow. */
    public BubbleAttachPopupView V(int size) {
        shadowSize = size;
        updatePadding();
        return this;
    }

    /** Sets the shadow colour. */
    public BubbleAttachPopupView U(int color) {
        bubble.shadowColor = color;
        updatePadding();
        return this;
    }

    /** Sets the corner radius of the body in px. */
    public BubbleAttachPopupView T(int radius) {
        bubble.radius = radius;
        bubble.invalidateSelf();
        return this;
    }

    /** Sets the width of the arrow's base in px. */
    public BubbleAttachPopupView R(int width) {
        bubble.arrowWidth = width;
        bubble.invalidateSelf();
        return this;
    }

    /** Sets the arrow's height in px. */
    public BubbleAttachPopupView P(int height) {
        arrowHeight = height;
        updatePadding();
        return this;
    }

    /** Sets the rounding of the arrow's corners in px. */
    public BubbleAttachPopupView Q(int radius) {
        bubble.paint.setPathEffect(radius > 0 ? new CornerPathEffect(radius) : null);
        bubble.invalidateSelf();
        return this;
    }

    /** Room for the arrow is kept on both sides; the arrow is drawn on the side facing the anchor. */
    private void updatePadding() {
        bubble.shadowSize = shadowSize;
        bubble.arrowHeight = arrowHeight;
        if (shadowSize > 0) {
            bubble.paint.setShadowLayer(shadowSize, 0, 0, bubble.shadowColor);
        } else {
            bubble.paint.clearShadowLayer();
        }
        popupContainer.setPadding(shadowSize, shadowSize + arrowHeight, shadowSize, shadowSize + arrowHeight);
        bubble.invalidateSelf();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bubble.arrowUp = showBelow;
        bubble.arrowX = anchorRect.isEmpty() ? popupContainer.getWidth() / 2 : anchorRect.centerX() - popupContainer.getLeft();
        bubble.invalidateSelf();
    }

    private static class BubbleDrawable extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path path = new Path();
        final RectF body = new RectF();
        int radius;
        int arrowWidth;
        int arrowHeight;
        int shadowSize;
        int shadowColor;
        boolean arrowUp = true;
        int arrowX;

        BubbleDrawable() {
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            body.set(b.left + shadowSize, b.top + shadowSize + arrowHeight, b.right - shadowSize, b.bottom - shadowSize - arrowHeight);
            float half = arrowWidth / 2f;
            float x = Math.max(body.left + radius + half, Math.min(b.left + arrowX, body.right - radius - half));
            path.reset();
            path.addRoundRect(body, radius, radius, Path.Direction.CW);
            if (arrowUp) {
                path.moveTo(x - half, body.top);
                path.lineTo(x, body.top - arrowHeight);
                path.lineTo(x + half, body.top);
            } else {
                path.moveTo(x + half, body.bottom);
                path.lineTo(x, body.bottom + arrowHeight);
                path.lineTo(x - half, body.bottom);
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
