package com.jaltalin.linkus.business.main.directory.ext;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import app.contact.ExtensionContactAdapter;
import cloud.aioc.defaultdialer.R;

/**
 * The extensions of a sorted list (all extensions, favorites): one row type drawn by
 * ExtensionContactAdapter with the selection mode's check box; a tap on a row's body (R.id.cl)
 * arrives as a child click.
 */
public class ExtensionAdapter extends SortAdapter {

    public ExtensionAdapter(int selectMode) {
        addItemProvider(new ExtensionContactAdapter(selectMode));
        addChildClickViewIds(R.id.cl);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return TYPE_CONTACT;
    }
}
