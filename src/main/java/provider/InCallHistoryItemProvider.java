package provider;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.brand.CallDialogs;
import app.call.CallManager;
import app.calllog3.CallLogAdapter;
import app.manager.AppManager;

/**
 * Online call-log row of the call history picked during a call (transfer or adding a party): a
 * tap dials the row's number into the call, the edit icon is hidden and nothing can be deleted.
 * dialMode is the picker's mode: 0 is an attended transfer.
 */
public class InCallHistoryItemProvider extends CallLogAdapter {
    private final int dialMode;

    public InCallHistoryItemProvider(Activity activity, int dialMode) {
        super(activity, false);
        this.dialMode = dialMode;
    }

    /**
     * During a multi-party call the number is added to that call, otherwise a call to it starts
     * (attended when dialMode is 0). An empty number does nothing.
     */
    private void dial(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (CallManager.getInstance().isMultiParty()) {
            CallManager.getInstance().makeMultipartyCall(number, "", "", activity);
            return;
        }
        CallManager.getInstance().startCall(activity, number, "", "", dialMode == 0);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object item) {
        super.convert(holder, item);
        holder.setGone(R.id.iv_call_log_edit, true);
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        dial(((AlphaListItem) data).getNumber());
    }

    /**
     * A number with a call record is dialled at once; any other opens the prefix menu first.
     */
    @Override
    public boolean onLongClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
        String number = ((AlphaListItem) data).getNumber();
        if (TextUtils.isEmpty(number)) {
            return true;
        }
        if (AppManager.hasCallRecord(number)) {
            dial(number);
        } else {
            CallDialogs.showPrefixMenu(activity, number, dialMode == 0);
        }
        return true;
    }
}
