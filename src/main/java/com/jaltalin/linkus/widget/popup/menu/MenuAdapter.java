/*
 * Binds each MenuItem to a menu row: its text and icon, half opacity when disabled, no divider on
 * the last row, and a background chosen by the row's place in the list. The first and last flags
 * are read from the item, not from the adapter position, so callers must set them to match the
 * list for the edge backgrounds to line up.
 */
package com.jaltalin.linkus.widget.popup.menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public MenuAdapter(@Nullable List<MenuItem> data) {
        super(R.layout.item_popup_menu, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MenuItem item) {
        holder.setText(R.id.tv_menu_name, item.getText());
        holder.setImageResource(R.id.iv_menu, item.getIconRes());
        // Disabled items are only dimmed to 0.5 alpha; this adapter does not block their clicks.
        holder.getView(R.id.tv_menu_name).setAlpha(item.isEnabled() ? 1.0f : 0.5f);
        holder.getView(R.id.iv_menu).setAlpha(item.isEnabled() ? 1.0f : 0.5f);
        holder.setGone(R.id.line_divider, item.isLast());

        // Set on every bind, so all rows share one text colour whatever their state.
        holder.setTextColorRes(R.id.tv_menu_name, R.color.gray_9);

        // A one-item menu is both first and last, so this combined case has to be tested before
        // the first-only and last-only ones.
        if (item.isFirst() && item.isLast()) {
            holder.setBackgroundResource(R.id.cl_menu, R.drawable.selector_middle_round_rect);
        } else if (item.isFirst()) {
            holder.setBackgroundResource(R.id.cl_menu, R.drawable.selector_top_round_rect);
        } else if (item.isLast()) {
            holder.setBackgroundResource(R.id.cl_menu, R.drawable.selector_bottom_round_rect);
        } else {
            holder.setBackgroundResource(R.id.cl_menu, R.drawable.selector_dialog_item);
        }
    }
}
