/*
 * Multi-type adapter for forward search results. It sends each AlphaListItem to the provider whose
 * getItemViewType equals the item's type: 0 to the extension provider and 1 to the group provider.
 */
package com.jaltalin.linkus.im.business.forward;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

public class ForwardSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> {
    public ForwardSearchAdapter() {
        ForwardExtItemProvider forwardExtItemProvider = new ForwardExtItemProvider();
        ForwardGroupItemProvider forwardGroupItemProvider = new ForwardGroupItemProvider();
        // Raw casts are needed because the providers are typed on Object while this adapter holds
        // AlphaListItem.
        addItemProvider((BaseItemProvider) forwardExtItemProvider);
        addItemProvider((BaseItemProvider) forwardGroupItemProvider);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> list, int i) {
        // The item type itself is the view type, so it must be 0 or 1 to match a registered
        // provider.
        return list.get(i).getItemType();
    }

    /**
     * Replaces the whole result list through the library's setList.
     */
    public void setData(ArrayList<AlphaListItem> models) {
        super.setList(models);
    }
}
