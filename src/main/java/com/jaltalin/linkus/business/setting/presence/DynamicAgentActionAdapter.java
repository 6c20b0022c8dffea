/*
 * Shows agent actions as a single-choice list: each TagModel's tag picks a localized label, its
 * select flag shows the check icon, and getSelectedValue reports the chosen action's value.
 */
package com.jaltalin.linkus.business.setting.presence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.TagModel;

import java.util.List;

/**
 * Dynamic agent action list adapter.
 */
public class DynamicAgentActionAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {
    DynamicAgentActionAdapter(@Nullable List<TagModel> data) {
        super(R.layout.item_agent_action, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TagModel item) {
        int value = item.getTag();
        // Tags 0 to 3 map to no action, login, logout and pause; any other tag sets no label here.
        if (value == 0) {
            holder.setText(R.id.tvTag, getContext().getString(R.string.presence_agent_action_no_action));
        } else if (value == 1) {
            holder.setText(R.id.tvTag, getContext().getString(R.string.presence_agent_action_login));
        } else if (value == 2) {
            holder.setText(R.id.tvTag, getContext().getString(R.string.presence_agent_action_logout));
        } else if (value == 3) {
            holder.setText(R.id.tvTag, getContext().getString(R.string.presence_agent_action_pause));
        }
        holder.setVisible(R.id.ivSelect, item.isSelect());
        // The divider is hidden only on the first row.
        holder.setVisible(R.id.line, getItemPosition(item) != 0);
    }

    /**
     * Get selected agent action value.
     */
    String getSelectedValue() {
        // Returns the value of the first selected item in list order, or "no_action" when none is
        // selected or the list is empty.
        for (TagModel action : getData()) {
            if (action.isSelect()) {
                return action.getValue();
            }
        }
        return "no_action";
    }
}
