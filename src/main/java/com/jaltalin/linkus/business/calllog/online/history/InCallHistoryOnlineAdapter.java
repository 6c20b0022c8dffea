/*
 * Supplies rows for the online call history list. getItemType reports type 19 for every position,
 * so one InCallHistoryItemProvider, built from the activity and type, renders all rows.
 * Implementing LoadMoreModule gives the fragment the paging footer it drives.
 */
package com.jaltalin.linkus.business.calllog.online.history;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import provider.InCallHistoryItemProvider;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class InCallHistoryOnlineAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements LoadMoreModule {

    InCallHistoryOnlineAdapter(Activity activity, int type) {
        // 添加item类型
        addItemProvider((BaseItemProvider) new InCallHistoryItemProvider(activity, type));
    }

    // 数据类型
    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Every row gets the same type, so each row is handed to whichever registered provider
        // answers to 19.
        return 19;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }

}
