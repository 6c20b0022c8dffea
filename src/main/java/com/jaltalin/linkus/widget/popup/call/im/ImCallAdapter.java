/*
 * Binds each ImCallItem to a row, setting its text from a string resource id and its icon. The
 * divider is hidden under the last item.
 */
package com.jaltalin.linkus.widget.popup.call.im;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ImCallAdapter extends BaseQuickAdapter<ImCallItem, BaseViewHolder> {
    public ImCallAdapter(@Nullable List<ImCallItem> data) {
        super(R.layout.item_popup_im_call, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ImCallItem item) {
        // intValue unboxes the name so setText takes it as a string resource id.
        helper.setText(R.id.tv_name, item.getNameRes().intValue());
        helper.setImageResource(R.id.iv_icon, item.getIcon());
        helper.setGone(R.id.line_divider, item.isLast());
    }
}
