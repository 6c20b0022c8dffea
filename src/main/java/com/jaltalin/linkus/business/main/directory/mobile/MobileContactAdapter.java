/*
 * A SortAdapter for the device contact list that reports every position as item type 1 and layout
 * type 1, so all rows go through the single item provider added in the constructor. Clicks on the
 * row's cl view are registered as child clicks, and each row is enabled according to its
 * AlphaListItem's isEnabled.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;


public class MobileContactAdapter extends SortAdapter {

    MobileContactAdapter(int selectionMode) {
        addItemProvider(new contacts.adapter.MobileContactAdapter(selectionMode));
        addChildClickViewIds(R.id.cl);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return 1;
    }

    @Override
    public int getItemLayoutType(int position) {
        return 1;
    }

    @Override
    public boolean isItemEnabled(int position) {
        AlphaListItem item = getItem(position);
        return item.isEnabled();
    }
}
