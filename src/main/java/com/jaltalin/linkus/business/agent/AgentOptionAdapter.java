/*
 * Binds each agent status option to a row that shows its name, looked up as a string resource. The
 * select mark is hidden on every row except the "pause" option. That row shows the mark only while
 * a non-empty value has been passed to setPauseReason.
 */
package com.jaltalin.linkus.business.agent;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.agent.vo.AgentOptionVo;

import java.util.List;

public class AgentOptionAdapter extends BaseQuickAdapter<AgentOptionVo, BaseViewHolder> {

    private String pauseReason;

    public AgentOptionAdapter(@Nullable List<AgentOptionVo> data) {
        super(R.layout.item_agent_action, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AgentOptionVo agentOptionVo) {
        holder.setText(R.id.tvTag, getContext().getString(agentOptionVo.getStatusName()));
        if ("pause".equals(agentOptionVo.getStatusValue())) {
            // The activity passes its selectedStatus here, which is "pause" only after a
            // successful pause tap, so the mark follows the last successful status change.
            holder.setGone(R.id.ivSelect, TextUtils.isEmpty(pauseReason));
        } else {
            holder.setGone(R.id.ivSelect, true);
        }
    }

    public void setPauseReason(String pauseReason) {
        this.pauseReason = pauseReason;
    }
}
