/*
 * Turns call-log rows into dialing actions. A tap dials the number of the first grouped entry in
 * the row. A long press either dials it the same way or opens a prefix menu, depending on
 * AppManager.hasCallRecord. The row binding from CallLogCombineAdapter is reused, with the edit
 * icon hidden in every row.
 */
package app.calllog.ui;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;

import app.call.CallManager;

import app.brand.CallDialogs;

import app.manager.AppManager;

import app.calllog2.CallLogCombineAdapter;

import java.util.ArrayList;

public class CallLogClickAdapter extends CallLogCombineAdapter {
    /**
     * Only ever compared with 0, and the resulting flag goes to both startCall and showPrefixMenu.
     */
    private final int dialMode;

    public CallLogClickAdapter(Activity activity, int dialMode) {
        super(activity);
        this.dialMode = dialMode;
    }

    /**
     * Only the first model's number is used, since a row groups entries that share it. In a
     * multi-party call the number goes to makeMultipartyCall, and the return stops startCall from
     * running as well.
     */
    private void dialCallLog(ArrayList<CallLogModel> callLogModels) {
        if (CollectionUtils.isNotEmpty(callLogModels)) {
            String number = callLogModels.get(0).getNumber();
            if (CallManager.getInstance().isMultiParty()) {
                CallManager.getInstance().makeMultipartyCall(number, "", "", activity);
                return;
            }
            CallManager.getInstance().startCall(activity, number, "", "", dialMode == 0);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object item) {
        super.convert(holder, item);
        // This runs after super.convert, so hiding the edit icon is the last change applied to
        // that view.
        holder.setGone(R.id.iv_call_log_edit, true);
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        // The data is cast to AlphaListItem, and its list is assumed to hold CallLogModel. Any
        // other item type throws ClassCastException.
        dialCallLog((ArrayList<CallLogModel>) ((AlphaListItem) data).getDataList());
    }

    @Override
    public boolean onLongClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        ArrayList<CallLogModel> callLogModels = (ArrayList<CallLogModel>) ((AlphaListItem) data).getDataList();
        if (CollectionUtils.isNotEmpty(callLogModels)) {
            String number = callLogModels.get(0).getNumber();
            if (AppManager.hasCallRecord(number)) {
                dialCallLog(callLogModels);
            } else {
                CallDialogs.showPrefixMenu(activity, number, dialMode == 0);
            }
        }
        // Returns true even when the list is empty, so the long press is always consumed.
        return true;
    }
}
