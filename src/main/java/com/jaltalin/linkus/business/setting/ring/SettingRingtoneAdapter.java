/*
 * Binds each RingModel to an item_ringtone row, showing its name, and shows the check icon only on
 * the selected entry.
 */
package com.jaltalin.linkus.business.setting.ring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.RingModel;

import java.util.List;

public class SettingRingtoneAdapter extends BaseQuickAdapter<RingModel, BaseViewHolder> {
    public SettingRingtoneAdapter(@Nullable List<RingModel> data) {
        super(R.layout.item_ringtone, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RingModel item) {
        helper.setText(R.id.tv_ringtone_name, item.getName());
        // setGone with true hides the icon and removes it from the layout, so only rows whose
        // isSelected is true keep the icon visible.
        helper.setGone(R.id.iv_select, !item.isSelected());
    }
}
