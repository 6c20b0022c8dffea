/*
 * Displays call-log items in a recycler list through a single CallLogAdapter provider. The view
 * type of each row comes from that item's getItemType. Implementing LoadMoreModule makes the base
 * adapter build a load-more module, which the fragment then reaches through getLoadMoreModule().
 */
package com.jaltalin.linkus.business.calllog.online.dial;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.calllog3.CallLogAdapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class CdrOnlineAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements LoadMoreModule {
    public CdrOnlineAdapter(Activity activity) {
        addItemProvider((BaseItemProvider) new CallLogAdapter(activity));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return data.get(position).getItemType();
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }
}
