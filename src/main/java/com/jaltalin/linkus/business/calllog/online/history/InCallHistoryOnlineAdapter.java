package com.jaltalin.linkus.business.calllog.online.history;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import provider.InCallHistoryItemProvider;
import y0.f;
import y0.i_2;
import y0.j_2;

public class InCallHistoryOnlineAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements j_2 {

    /**
     * type is handed unchanged to the single item provider.
     */
    InCallHistoryOnlineAdapter(Activity activity, int type) {
        // 添加item类型
        addItemProvider(new InCallHistoryItemProvider(activity, type));
    }

    // 数据类型
    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Every row reports type 19, so every row is bound by the one provider registered in the
        // constructor.
        return 19;
    }

    @Override
    public f b(BaseQuickAdapter<?, ?> adapter) {
        return i_2.a(this, adapter);
    }

}
