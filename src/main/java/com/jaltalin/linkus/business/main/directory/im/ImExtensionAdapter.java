/*
 * Sorted extension list for picking chat contacts. Every row uses one ExtensionContactDelegate
 * built with the selection type, and taps on a row's cl view are reported as child clicks.
 */
package com.jaltalin.linkus.business.main.directory.im;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import app.im.list.ExtensionContactDelegate;

public class ImExtensionAdapter extends SortAdapter {

    @Override
    public boolean isItemEnabled(int position) {
        // Out-of-range positions and the empty-view state report disabled; otherwise the row's own
        // enabled flag decides.
        if (position > getItemCount() || hasEmptyView() || position < 0) {
            return false;
        }
        return getItem(position).isEnabled();
    }

    public ImExtensionAdapter(int selectType) {
        addItemProvider(new ExtensionContactDelegate(selectType));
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

}
