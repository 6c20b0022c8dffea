package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RecyclerView that lists its items vertically: it gets a vertical LinearLayoutManager unless
 * one is set.
 */
public class VerticalRecyclerView extends com.lxj.xpopup.widget.VerticalRecyclerView {

    public VerticalRecyclerView(Context context) {
        super(context);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
