/*
 * Binds a RingStrategyModel to a ring-step row. The row shows its label and a radio button checked
 * when enable is 1, and the divider is hidden on the last row. When the model is not selectable,
 * the text is greyed and the row container is disabled.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.RingStrategyModel;

import java.util.List;

public class RingStrategyAdapter extends BaseQuickAdapter<RingStrategyModel, BaseViewHolder> {

    RingStrategyAdapter(@Nullable List<RingStrategyModel> data) {
        super(R.layout.item_ring_step, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, RingStrategyModel item) {
        holder.setText(R.id.tvClient, item.getRsTypeResId());
        RadioButton radioButton = holder.getView(R.id.rbClient);
        radioButton.setChecked(item.getEnable() == 1);
        holder.setGone(R.id.line, item.isLast());
        holder.setTextColor(R.id.tvClient, ContextCompat.getColor(getContext(), item.isSelectable() ? R.color.text_title : R.color.gray_5));
        // The activity's click handlers also check isSelectable, so a greyed row never toggles.
        holder.setEnabled(R.id.rlClient, item.isSelectable());
    }


}
