package com.jaltalin.linkus.libs.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A wheel picker: a vertical strip of item views given by its view adapter, which the wheel
 * recycler (app.wheel.WheelRecycler) fills and empties as the wheel turns.
 */
public class WheelView extends LinearLayout {
    private Adapter viewAdapter;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** The adapter giving the wheel's item views. */
    public Adapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(Adapter viewAdapter) {
        this.viewAdapter = viewAdapter;
    }
}
