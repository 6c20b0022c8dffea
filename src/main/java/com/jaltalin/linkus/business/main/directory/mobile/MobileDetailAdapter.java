/*
 * Binds each phone number of a device contact to an item_contact_detail row showing a label from
 * the number key, the value, and message, call and video icons. Which icons show depends on login
 * and connection state read at bind time. Clicks on the four tag icons and long clicks on the call
 * icon are delivered to the hosting fragment's listeners.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.MobileNumberModel;

import app.brand.CallTypeFormatter;
import app.call.ConversationManager;
import app.call.LoginManager;

import java.util.List;

public class MobileDetailAdapter extends BaseQuickAdapter<MobileNumberModel, BaseViewHolder> {
    /**
     * Kept so convert can find the last row.
     */
    private final List<MobileNumberModel> contactNumbers;

    MobileDetailAdapter(@Nullable List<MobileNumberModel> data) {
        super(R.layout.item_contact_detail, data);
        this.contactNumbers = data;
        addChildClickViewIds(R.id.iv_tag0, R.id.iv_tag1, R.id.iv_tag2, R.id.iv_tag3);
        addChildLongClickViewIds(R.id.iv_tag2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MobileNumberModel item) {
        helper.setText(R.id.tv_tag, CallTypeFormatter.getLabel(item.getNumberKey()));
        helper.setText(R.id.tv_value, item.getValue());
        helper.setImageResource(R.id.iv_tag1, R.drawable.icon_message);
        helper.setImageResource(R.id.iv_tag2, R.drawable.icon_call);
        helper.setImageResource(R.id.iv_tag3, R.mipmap.icon_cdr_video);
        // The video icon is hidden whenever video calling is disabled for the login.
        helper.setGone(R.id.iv_tag3, !LoginManager.getInstance().isVideoCallEnabled());
        int position = getItemPosition(item);
        // iv_tag0 is hidden when the conversation service is not connected or when the system flag
        // is set.
        helper.setGone(R.id.iv_tag0, !ConversationManager.getInstance().isConnected() || LoginManager.getInstance().isSystemFlagSet());
        // Only the last row drops its divider; for example, with three numbers the row at position
        // 2 has none.
        helper.setGone(R.id.divider, position == contactNumbers.size() - 1);
    }
}
