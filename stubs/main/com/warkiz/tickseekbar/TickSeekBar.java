// Stand-in for TickSeekBar (com.warkiz.tickseekbar), which no registry here serves: a SeekBar with
// one tick per text given to customTickTexts (spread evenly from 0 to max, labelled under the bar),
// whose thumb snaps to the nearest tick on release, with per-section track colors, and which
// reports through OnSeekChangeListener.
package com.warkiz.tickseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * Unlike the library's TickSeekBar, which extends View and draws its own track and thumb, this
 * stub extends the platform SeekBar. SeekBar's own methods therefore also work on it, and calling
 * setOnSeekBarChangeListener replaces the internal listener set in the constructor, which stops
 * the snapping to ticks and the OnSeekChangeListener calls.
 */
public class TickSeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textGap;
    private final float trackHeight;
    private OnSeekChangeListener listener;
    private String[] tickTexts;
    private ColorCollector colorCollector;
    private int labelPadding;

    public TickSeekBar(Context context) {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textGap = 4 * density;
        trackHeight = 2 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xff8a8a8a);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    int tick = nearestTick(progress);
                    listener.onSeeking(new SeekParams(TickSeekBar.this, progress, fromUser, tick,
                            tick < 0 ? null : tickTexts[tick]));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.c(TickSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int tick = nearestTick(getProgress());
                if (tick >= 0) {
                    setProgress(tickProgress(tick));
                }
                if (listener != null) {
                    listener.b(TickSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    /** One tick per text, evenly spread from 0 to max; the texts are drawn under the ticks. */
    public void customTickTexts(String[] texts) {
        tickTexts = texts == null || texts.length == 0 ? null : texts.clone();
        int needed = tickTexts == null ? 0 : (int) Math.ceil(textGap + textPaint.getFontSpacing());
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() - labelPadding + needed);
        labelPadding = needed;
        updateSectionTrack();
        requestLayout();
        invalidate();
    }

    /** The collector gets one slot per section between two ticks. */
    public void customSectionTrackColor(ColorCollector collector) {
        colorCollector = collector;
        updateSectionTrack();
    }

    private void updateSectionTrack() {
        if (colorCollector == null || tickTexts == null || tickTexts.length < 2) {
            return;
        }
        int[] colors = new int[tickTexts.length - 1];
        if (colorCollector.collectSectionTrackColor(colors)) {
            setProgressDrawable(new SectionTrack(colors));
        }
    }

    private int nearestTick(int progress) {
        if (tickTexts == null) {
            return -1;
        }
        if (tickTexts.length == 1 || getMax() <= 0) {
            return 0;
        }
        float step = (float) getMax() / (tickTexts.length - 1);
        return Math.max(0, Math.min(tickTexts.length - 1, Math.round(progress / step)));
    }

    private int tickProgress(int tick) {
        return tickTexts.length == 1 ? 0 : Math.round((float) getMax() * tick / (tickTexts.length - 1));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tickTexts == null) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float baseline = getHeight() - getPaddingBottom() + labelPadding - textPaint.descent();
        for (int i = 0; i < tickTexts.length; i++) {
            float fraction = tickTexts.length == 1 ? 0 : (float) i / (tickTexts.length - 1);
            canvas.drawText(tickTexts[i], left + width * fraction, baseline, textPaint);
        }
    }

    /** The track drawn as one colored line per section. */
    private final class SectionTrack extends Drawable {

        private final int[] colors;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int alpha = 255;

        SectionTrack(int[] colors) {
            this.colors = colors;
            paint.setStrokeWidth(trackHeight);
            paint.setStrokeCap(Paint.Cap.BUTT);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float y = bounds.exactCenterY();
            float section = (float) bounds.width() / colors.length;
            for (int i = 0; i < colors.length; i++) {
                paint.setColor(colors[i]);
                paint.setAlpha(Color.alpha(colors[i]) * alpha / 255);
                canvas.drawLine(bounds.left + section * i, y, bounds.left + section * (i + 1), y, paint);
            }
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) Math.ceil(trackHeight);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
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
