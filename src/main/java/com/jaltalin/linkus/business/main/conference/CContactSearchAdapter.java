package com.jaltalin.linkus.business.main.conference;

import items.ExtensionContactItem;
import items.ExtensionGroupItem;
import app.conference.adapter.ExternalNumberItem;
import app.conference.adapter.MobileContactItem;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.main.directory.DirectoryItemProvider;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import y0.f;
import y0.i_2;
import y0.j_2;

/**
 * Multi-type list adapter. Each row is drawn by the provider registered for the type that its item
 * reports.
 */
public class CContactSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements j_2 {

    /**
     * The four contact providers take routeType first and showPoint second, which is the reverse
     * of this constructor's order. DirectoryItemProvider takes no flags.
     */
    public CContactSearchAdapter(boolean showPoint, int routeType, boolean routeEnable) {
        addItemProvider(new ExtensionContactItem(routeType, showPoint, routeEnable));
        addItemProvider(new MobileContactItem(routeType, showPoint, routeEnable));
        addItemProvider(new ExtensionGroupItem(routeType, showPoint, routeEnable));
        addItemProvider(new ExternalNumberItem(routeType, showPoint, routeEnable));
        addItemProvider(new DirectoryItemProvider());
    }

    @NonNull
    @Override
    public f b(@NonNull BaseQuickAdapter adapterInstance) {
        return i_2.a(this, adapterInstance);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {

        // The row's type comes from the item itself, so every type that can reach this list needs
        // a provider registered in the constructor.
        return data.get(position).getType();
    }

    public void setData(@NonNull List<AlphaListItem> newData) {
        super.setList(newData);
    }
}
