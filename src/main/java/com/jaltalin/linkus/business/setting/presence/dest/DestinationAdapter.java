package com.jaltalin.linkus.business.setting.presence.dest;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import contactlist.ContactItem;

import java.util.List;

/**
 * The destination kinds of a forward rule: each row shows the kind, the value set for it below
 * (hidden when empty) and a tick on the kind the rule uses.
 */
public class DestinationAdapter extends BaseQuickAdapter<ContactItem, BaseViewHolder> {

    public DestinationAdapter(@Nullable List<ContactItem> data) {
        super(R.layout.item_presence_destination, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ContactItem item) {
        holder.setText(R.id.tv_name, item.getNameId());
        holder.setText(R.id.tv_number, item.getValue());
        holder.setGone(R.id.tv_number, TextUtils.isEmpty(item.getValue()));
        holder.setVisible(R.id.iv_select, item.isChecked());
        holder.setGone(R.id.line, holder.getBindingAdapterPosition() == getItemCount() - 1);
    }
}
