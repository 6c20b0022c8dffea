/*
 * Binds one phone-number row of a call-log detail list and wires its actions. bindViews looks up
 * the child views, handleData fills them for one item and stores that item, and setViews attaches
 * the listeners. bindViews must run before the other two, because both use the view fields it
 * sets. The listeners read the stored item, so they always act on the item bound most recently. A
 * tap calls the number, a long tap opens dial options, and the message icon opens a message
 * composer for the number.
 */
package app.calllog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.message.MessageCreateActivity;

import app.call.CallManager;

import app.brand.CallDialogs;

import java.util.Objects;

import kale.adapter.item.AdapterItem;

public class CallLogNumberHolder implements AdapterItem<CallLogNumberItem> {
    private final Activity activity;
    private final String currentNumber;
    /**
     * Compared with the bind position to find the last row. For example, an itemCount of 3 hides
     * the divider only at position 2.
     */
    private final int itemCount;

    public CallLogNumberHolder(Activity activity, String currentNumber, int itemCount) {
        this.activity = activity;
        this.currentNumber = currentNumber;
        this.itemCount = itemCount;
    }

    private TextView numberText;
    private TextView currentText;
    private TextView verticalDivider;
    private View itemView;
    private View divider;
    private TextView typeText;
    private View messageIcon;

    /**
     * Set by handleData and read by all three listeners, so it must be bound before any of them
     * fires.
     */
    private CallLogNumberItem item;

    private void callNumber(View view) {
        CallManager.getInstance().callNumber(activity, item.getNumber(), item.getName());
    }

    /**
     * Shows dial options for every type except contacts_ext.
     */
    private boolean showContactOptions(View view) {
        if (item.getTypeResId() != R.string.contacts_ext) {
            CallDialogs.showDialOptions(activity, item.getNumber(), item.getName());
            // Returning true consumes the long click so the click handler does not also fire.
            return true;
        }
        // For extensions the long click falls through to the click, which calls them.
        return false;
    }

    private void openMessage(View view) {
        MessageCreateActivity.startWithNumber(activity, item.getNumber());
    }

    @Override
    public void bindViews(@NonNull View itemView) {
        numberText = itemView.findViewById(R.id.mobile_num_tv);
        currentText = itemView.findViewById(R.id.mobile_current_tv);
        verticalDivider = itemView.findViewById(R.id.vertical_divider);
        // Refers to the rl_item child, not the root passed in, so the click listeners cover only
        // that child.
        this.itemView = itemView.findViewById(R.id.rl_item);
        divider = itemView.findViewById(R.id.divider);
        typeText = itemView.findViewById(R.id.tv_type);
        messageIcon = itemView.findViewById(R.id.iv_msg);
    }

    @Override
    public void handleData(CallLogNumberItem item, int position) {
        this.item = item;
        numberText.setText(item.getNumber());
        // Objects.equals accepts null on either side, so a null current number marks only a row
        // whose number is also null.
        if (Objects.equals(this.item.getNumber(), currentNumber)) {
            currentText.setVisibility(View.VISIBLE);
            verticalDivider.setVisibility(View.VISIBLE);
        } else {
            currentText.setVisibility(View.GONE);
            verticalDivider.setVisibility(View.GONE);
        }

        // getTypeResId is a string resource id, so setText(int) shows the localized label.
        typeText.setText(this.item.getTypeResId());

        if (position == itemCount - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        messageIcon.setVisibility(item.isMessageEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_call_log_number;
    }

    @Override
    public void setViews() {
        // Attached once per holder, but each listener reads the item field at click time rather
        // than capturing an item.
        itemView.setOnClickListener(this::callNumber);
        itemView.setOnLongClickListener(this::showContactOptions);
        messageIcon.setOnClickListener(this::openMessage);
    }
}
