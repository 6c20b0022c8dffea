/*
 * Binds each CodecItem to an item_codec row: the label text, or its string resource when that text
 * is empty, a check icon shown only for the selected codec, and a divider hidden on the first row.
 */
package com.jaltalin.linkus.business.setting.codec;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.codec.CodecItem;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SettingCodecAdapter extends BaseQuickAdapter<CodecItem, BaseViewHolder> {
    public SettingCodecAdapter(@Nullable List<CodecItem> data) {
        super(R.layout.item_codec, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CodecItem item) {
        if (TextUtils.isEmpty(item.getLabel())) {
            helper.setText(R.id.tvTag, item.getLabelResId());
        } else {
            helper.setText(R.id.tvTag, item.getLabel());
        }
        helper.setVisible(R.id.ivSelect, item.isSelected());
        // getItemPosition gives 0 only for the first row, so dividers appear between rows but not
        // above the list.
        helper.setVisible(R.id.line, getItemPosition(item) != 0);
    }

}
