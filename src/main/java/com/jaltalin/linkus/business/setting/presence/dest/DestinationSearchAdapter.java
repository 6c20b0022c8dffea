/*
 * Multi-type RecyclerView adapter for destination search results, with ExtensionItemProvider and
 * HighlightCodecItemProvider registered. Each row picks its provider through the view type stored
 * on the item, so every item must carry a type that one of these providers handles.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import contactlist.ExtensionItemProvider;
import contactlist.HighlightCodecItemProvider;

import java.util.List;

/**
 * Transfer/Destination 搜索用的适配器
 */
public class DestinationSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    public DestinationSearchAdapter() {
        ExtensionItemProvider extensionItemProvider=new ExtensionItemProvider();
        HighlightCodecItemProvider codecItemProvider=new HighlightCodecItemProvider();
        addItemProvider(extensionItemProvider);
        addItemProvider(codecItemProvider);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return data.get(position).getItemType();
    }
}
