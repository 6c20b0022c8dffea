// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: popup placed next to an anchor
// view (below it when there is room, else above), centred on it and kept on screen; without an anchor it
// is centred on the screen. It has no dimmed background by default.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;


public abstract class AttachPopupView extends BasePopupView {
    private View atView;
    /** Where the anchor is, in this view's coordinates, after the last layout. */
    protected final Rect anchorRect = new Rect();
    /** Whether the content was placed below the anchor in the last layout. */
    protected boolean showBelow = true;

    public AttachPopupView(Context context) {
        super(context);
        setHasShadowBg(false);
        popupContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /** The anchor, set by the popup builders. */
    public AttachPopupView setAtView(View view) {
        atView = view;
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = popupContainer.getMeasuredWidth();
        int h = popupContainer.getMeasuredHeight();
        if (atView == null) {
            int x = (getWidth() - w) / 2;
            int y = (getHeight() - h) / 2;
            popupContainer.layout(x, y, x + w, y + h);
            return;
        }
        int[] mine = new int[2];
        int[] anchor = new int[2];
        getLocationInWindow(mine);
        atView.getLocationInWindow(anchor);
        int ax = anchor[0] - mine[0];
        int ay = anchor[1] - mine[1];
        anchorRect.set(ax, ay, ax + atView.getWidth(), ay + atView.getHeight());

        int x = Math.max(0, Math.min(anchorRect.centerX() - w / 2, getWidth() - w));
        showBelow = anchorRect.bottom + h <= getHeight() || anchorRect.top < h;
        int y = showBelow ? anchorRect.bottom : anchorRect.top - h;
        popupContainer.layout(x, y, x + w, y + h);
    }
}
