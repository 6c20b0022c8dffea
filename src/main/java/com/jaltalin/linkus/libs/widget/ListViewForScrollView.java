package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView placed inside a ScrollView: it is as tall as all its rows, so it does not scroll by
 * itself and the ScrollView scrolls the whole page.
 */
public class ListViewForScrollView extends ListView {

    /** A height spec that lets a list (or a grid) be as tall as all its rows. */
    static final int ALL_ROWS_HEIGHT = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, ALL_ROWS_HEIGHT);
    }
}
