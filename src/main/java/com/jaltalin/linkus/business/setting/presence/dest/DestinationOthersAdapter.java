/*
 * Feeds AlphaListItem rows to a multi-type RecyclerView adapter whose only registered provider is
 * CodecItemProvider. Each row's view type is read from the item itself.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import contactlist.CodecItemProvider;

import java.util.List;

/**
 * 转接/号码其他配置适配器
 */
public class DestinationOthersAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    public DestinationOthersAdapter() {
        addItemProvider(new CodecItemProvider());
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return data.get(position).getItemType();
    }
}
