package com.jaltalin.linkus.widget.loopview;

/**
 * Follows a LoopView: the item it settles on, and its position while it turns.
 */
public interface OnItemScrollListener {

    /**
     * The wheel settled on a new item.
     *
     * @param length number of items
     */
    void onItemSelected(LoopView loopView, int position, int oldPosition, int length);

    /**
     * The wheel turned.
     *
     * @param firstVisibleItemPosition index of the item now in the selection band
     * @param firstItemTop             offset in px of that item's top from the band's top
     * @param itemHeight               height in px of one item
     * @param length                   number of items
     */
    void onItemScrolled(LoopView loopView, int firstVisibleItemPosition, int firstItemTop, int itemHeight, int length);
}
