/*
 * Lists pause reasons by their text, reusing the status option row layout. The select mark shows
 * only on the row whose code equals the one given to setSelectedCode. A null selection marks only
 * a reason whose code is also null.
 */
package com.jaltalin.linkus.business.agent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.vo.PauseReasonVo;

import java.util.List;
import java.util.Objects;

public class PauseReasonAdapter extends BaseQuickAdapter<PauseReasonVo, BaseViewHolder> {

    private String selectedCode;

    public PauseReasonAdapter(@Nullable List<PauseReasonVo> data) {
        super(R.layout.item_agent_action, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PauseReasonVo pauseReasonVo) {
        holder.setText(R.id.tvTag, pauseReasonVo.getReason());
        holder.setGone(R.id.ivSelect, !Objects.equals(pauseReasonVo.getCode(), selectedCode));
    }

    /**
     * Only affects rows bound afterwards; the activity sets it before setList so the rows redraw
     * with it.
     */
    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }
}
