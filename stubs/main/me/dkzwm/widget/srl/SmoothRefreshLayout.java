// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl), which no registry here serves: a
// pull-to-refresh layout. Pulling its content down past the header (or calling g) shows a progress
// header and calls the a_2 listener; v0() ends the refresh and hides the header again.
package me.dkzwm.widget.srl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Only pull-down refresh is imitated here: there is no load-more footer and the header is a fixed
 * progress bar, while the library also loads more from the bottom and takes a header view from the
 * caller.
 */
public class SmoothRefreshLayout extends FrameLayout {

    private static final int HEADER_HEIGHT_DP = 56;
    private static final float PULL_RATIO = 0.5f;

    private final ProgressBar header;
    private final int headerHeight;
    private final int touchSlop;
    private a_2 refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    public SmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here attrs reach only FrameLayout, and none of the library's own XML attributes for this
     * layout are read, so any set in a layout file have no effect.
     */
    public SmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setIndeterminate(true);
        int padding = headerHeight / 6;
        header.setPadding(0, padding, 0, padding);
        header.setVisibility(INVISIBLE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        applyOffset(0);
    }

    public void setOnRefreshListener(a_2 listener) {
        refreshListener = listener;
    }

    /** Whether a refresh is running (started and not yet ended by v0). */
    public boolean Z() {
        return refreshing;
    }

    /**
     * Starts a refresh as if the user pulled: the header shows and the listener is called. With
     * atOnce the listener is called right away, otherwise once the header has scrolled in.
     */
    public void g(boolean atOnce) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (atOnce) {
            cancelAnimation();
            applyOffset(headerHeight);
            notifyRefresh();
        } else {
            animateTo(headerHeight, true);
        }
    }

    /** Ends the running refresh: the header scrolls out again. */
    public void v0() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        animateTo(0, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (dy > touchSlop && dy > Math.abs(dx) && !contentCanScrollUp()) {
                    dragging = true;
                    downY = ev.getY();
                    cancelAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: the pull may start from here.
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop) {
                    dragging = true;
                    downY = ev.getY();
                    dy = 0;
                }
                if (dragging) {
                    applyOffset(Math.max(0, Math.min(dy * PULL_RATIO, headerHeight * 2f)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= headerHeight) {
                        refreshing = true;
                        animateTo(headerHeight, false);
                        notifyRefresh();
                    } else {
                        animateTo(0, false);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.b();
        }
    }

    private void animateTo(float target, boolean refreshWhenDone) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> applyOffset((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyOffset(target);
                if (refreshWhenDone && !cancelled && refreshing) {
                    notifyRefresh();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    /** Moves the content down by value px; the header sits just above it. */
    private void applyOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(child == header ? value - headerHeight : value);
        }
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != header) {
            child.setTranslationY(offset);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jumps to the end, so a pending g(false) still calls the listener.
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
