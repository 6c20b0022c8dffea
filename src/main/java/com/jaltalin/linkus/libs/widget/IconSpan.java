/*
 * Draws a drawable inline with text, centred on the text's height. getSize widens the line metrics
 * to fit the icon, and draw places the icon at the text's midpoint.
 */
package com.jaltalin.linkus.libs.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * An icon in a line of text, centred on the text's height (ImageSpan puts it on the baseline).
 * The drawable's bounds give its size.
 */
public class IconSpan extends ImageSpan {

    public IconSpan(@NonNull Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        int height = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            int textHeight = textFm.descent - textFm.ascent;
            int centre = textFm.ascent + textHeight / 2;
            // The line grows only when the icon is taller than the text. For example, ascent -30
            // and descent 10 give a centre of -10, and a 60 px icon sets ascent -40 and descent
            // 20.
            fm.ascent = Math.min(textFm.ascent, centre - height / 2);
            fm.descent = Math.max(textFm.descent, centre + height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The advance width is the right edge of the bounds.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text's midpoint relative to baseline y: for example, y 100 with ascent -30 and
        // descent 10 gives 90, so a 60 px icon is drawn from 60.
        int centre = y + (fm.descent + fm.ascent) / 2;
        canvas.save();
        canvas.translate(x, centre - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
