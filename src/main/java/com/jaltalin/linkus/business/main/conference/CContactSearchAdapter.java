package com.jaltalin.linkus.business.main.conference;

import items.ExtensionContactItem;
import items.ExtensionGroupItem;
import app.conference.adapter.ExternalNumberItem;
import app.conference.adapter.MobileContactItem;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.main.directory.ShowMoreAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * Multi-type list adapter. Each row is drawn by the provider registered for the type that its item
 * reports.
 */
public class CContactSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements LoadMoreModule {

    /**
     * The four contact providers take routeType first and showPoint second, which is the reverse
     * of this constructor's order. ShowMoreAdapter (the "show more" rows) takes no flags.
     */
    public CContactSearchAdapter(boolean showPoint, int routeType, boolean routeEnable) {
        addItemProvider((BaseItemProvider) new ExtensionContactItem(routeType, showPoint, routeEnable));
        addItemProvider((BaseItemProvider) new MobileContactItem(routeType, showPoint, routeEnable));
        addItemProvider((BaseItemProvider) new ExtensionGroupItem(routeType, showPoint, routeEnable));
        addItemProvider((BaseItemProvider) new ExternalNumberItem(routeType, showPoint, routeEnable));
        addItemProvider((BaseItemProvider) new ShowMoreAdapter());
    }

    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter adapterInstance) {
        return LoadMoreModule.super.addLoadMoreModule(adapterInstance);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {

        // The row's type comes from the item itself (its section), so every type that can reach
        // this list needs a provider registered in the constructor.
        return data.get(position).getItemType();
    }

    public void setData(@NonNull List<AlphaListItem> newData) {
        super.setList(newData);
    }
}
