/*
 * An adapter that sends every row, whatever its position or data, to a single CallLogClickAdapter
 * provider built from the activity and call type.
 */
package com.jaltalin.linkus.business.calllog.offline.history;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.calllog.ui.CallLogClickAdapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

public class InCallHistoryAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    InCallHistoryAdapter(Activity activity, int callType) {
        addItemProvider((BaseItemProvider) new CallLogClickAdapter(activity, callType));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Every position reports type 2, so all rows go to the one registered provider.
        return 2;
    }
}
