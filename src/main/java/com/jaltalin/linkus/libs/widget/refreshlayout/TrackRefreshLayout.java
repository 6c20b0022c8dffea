package com.jaltalin.linkus.libs.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * A pull-to-refresh layout that also reports each touch on it (on the finger going down), so a
 * list screen can react to the user touching the list (stop a playing record, close an open
 * row) before any refresh starts.
 */
public class TrackRefreshLayout extends SmoothRefreshLayout {

    /** Called when a finger touches the layout. */
    public interface TrackTouch {
        void onTouch();
    }

    private TrackTouch trackTouch;

    public TrackRefreshLayout(Context context) {
        super(context);
    }

    public TrackRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTrackTouch(TrackTouch trackTouch) {
        this.trackTouch = trackTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && trackTouch != null) {
            trackTouch.onTouch();
        }
        return super.dispatchTouchEvent(ev);
    }
}
