/*
 * Binds each AudioItem to one row of the sound popup list, showing its name, icon and selection
 * mark. It styles the final row differently from the others so the list ends with a rounded
 * bottom.
 */
package com.jaltalin.linkus.widget.popup.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class AudioAdapter extends BaseQuickAdapter<AudioItem, BaseViewHolder> {
    public AudioAdapter(@Nullable List<AudioItem> data) {
        super(R.layout.item_popup_sound, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AudioItem item) {
        helper.setText(R.id.tv_sound_name, item.getName());
        helper.setImageResource(R.id.iv_sound, item.getIcon());
        helper.setVisible(R.id.iv_sound_selector, item.isSelected());
        // The last row hides its divider and takes the bottom-rounded background, while every
        // other row shows the divider with the plain item background. Both branches set these
        // explicitly because rows are recycled and would otherwise keep an earlier row's styling.
        if (item.isLast()) {
            helper.setGone(R.id.line_divider, true);
            helper.setBackgroundResource(R.id.cl_sound, R.drawable.selector_bottom_round_rect);
        } else {
            helper.setGone(R.id.line_divider, false);
            helper.setBackgroundResource(R.id.cl_sound, R.drawable.selector_dialog_item);
        }
    }
}
