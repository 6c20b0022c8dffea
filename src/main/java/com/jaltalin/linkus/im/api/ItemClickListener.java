package com.jaltalin.linkus.im.api;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

/**
 * Gets taps and long presses on the member rows of a team member list, with the row's item.
 */
public interface ItemClickListener {

    void onItemClick(AlphaListItem item);

    void onItemLongClick(AlphaListItem item);
}
