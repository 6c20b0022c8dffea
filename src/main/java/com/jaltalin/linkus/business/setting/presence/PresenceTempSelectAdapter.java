/*
 * Binds each PresenceOption to a row with its icon and text, shows a check mark only where the
 * option's code equals the status given at construction, and hides the divider under the last row.
 */
package com.jaltalin.linkus.business.setting.presence;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Objects;

public class PresenceTempSelectAdapter extends BaseQuickAdapter<PresenceOption, BaseViewHolder> {

    private String selectedStatus;

    PresenceTempSelectAdapter(List<PresenceOption> data, String selectedStatus) {
        super(R.layout.item_presence_temp, data);
        this.selectedStatus = selectedStatus;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PresenceOption item) {
        holder.setImageResource(R.id.iv_presence, item.getIconRes());
        holder.setText(R.id.tv_name, item.getText());

        // Objects.equals is null-safe, so a null status leaves every check mark hidden.
        holder.setGone(R.id.iv_select, !Objects.equals(selectedStatus, item.getCode()));
        holder.setGone(R.id.line, item.isLast());
    }
}
