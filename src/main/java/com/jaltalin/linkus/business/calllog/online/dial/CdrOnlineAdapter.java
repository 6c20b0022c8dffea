package com.jaltalin.linkus.business.calllog.online.dial;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.calllog3.CallLogAdapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import y0.f;
import y0.i_2;
import y0.j_2;

/**
 * Every row is built by the single call-log provider, which is picked by the row's own type value.
 */
public class CdrOnlineAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements j_2 {
    public CdrOnlineAdapter(Activity activity) {
        addItemProvider(new CallLogAdapter(activity));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // The type returned here must match the type of a registered provider, or the row has
        // nothing to render it.
        return data.get(position).getType();
    }

    @Override
    public f b(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return i_2.a(this, baseQuickAdapter);
    }
}
