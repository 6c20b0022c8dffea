/*
 * Binds session detail rows of two kinds: typeEmpty items become section tag rows with an icon,
 * and typeDefault items become name/value rows.
 */
package com.jaltalin.linkus.message.info;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.listitem.ListItemModel;

import java.util.List;

public class SessionDetailAdapter extends BaseMultiItemQuickAdapter<ListItemModel, BaseViewHolder> {

    public SessionDetailAdapter(@Nullable List<ListItemModel> data) {
        super(data);
        addItemType(ListItemModel.typeEmpty, R.layout.item_session_tag);
        addItemType(ListItemModel.typeDefault, R.layout.item_session_detail);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ListItemModel item) {
        // ListItemModel fields are reused here: itemId is the label text, spanSize is the drawable
        // resource for iv_type, and isChecked hides the divider line.
        if (item.getItemType() == ListItemModel.typeEmpty) {
            holder.setText(R.id.tv_tag_name, item.getItemId());
            holder.setImageResource(R.id.iv_type, item.getSpanSize());
            holder.setGone(R.id.line, item.isChecked());
        } else {
            holder.setText(R.id.tv_name, item.getItemId());
            holder.setText(R.id.tv_value, item.getText());
            holder.setGone(R.id.line, item.isChecked());
        }
    }
}
