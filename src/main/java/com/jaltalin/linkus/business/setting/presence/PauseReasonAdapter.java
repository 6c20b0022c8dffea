/*
 * Shows pause reasons as a single-choice list in the same row layout as the agent actions, with
 * getSelectedCode reporting the code of the chosen reason.
 */
package com.jaltalin.linkus.business.setting.presence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.vo.PauseReasonVo;

import java.util.List;

/**
 * Pause reason list adapter
 */
public class PauseReasonAdapter extends BaseQuickAdapter<PauseReasonVo, BaseViewHolder> {

    PauseReasonAdapter(@Nullable List<PauseReasonVo> data) {
        super(R.layout.item_agent_action, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PauseReasonVo item) {
        holder.setText(R.id.tvTag, item.getReason());
        holder.setVisible(R.id.ivSelect, item.isSelect());
        // The divider is hidden only on the first row.
        holder.setVisible(R.id.line, getItemPosition(item) != 0);
    }

    /**
     * Get selected pause reason code.
     *
     * @return Pause reason code.
     */
    String getSelectedCode(){
        // Returns the code of the first selected reason in list order, or an empty string when
        // nothing is selected or the list is empty.
        for (PauseReasonVo reasonVo:getData()){
            if(reasonVo.isSelect()){
                return reasonVo.getCode();
            }
        }
        return "";
    }
}
