/*
 * Shows each queue the agent is in, with one of two row layouts chosen by the item's type. Type 0
 * shows a login or logout icon depending on whether the queue status is "unpause". Type 1 shows a
 * running pause timer and, when present, the pause reason name.
 */
package com.jaltalin.linkus.business.agent;

import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.agent.vo.AgentVo;

import java.util.List;
import java.util.Objects;

public class QueueAdapter extends BaseMultiItemQuickAdapter<AgentVo, BaseViewHolder> {

    public QueueAdapter(@Nullable List<AgentVo> data) {
        super(data);
        // Each AgentVo's getItemType is expected to return one of these two registered values,
        // since only they have layouts.
        addItemType(0, R.layout.item_agent_unpause);
        addItemType(1, R.layout.item_agent_pause);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AgentVo agentVo) {
        // The label is the queue name with its number in brackets, for example "Sales[600]".
        holder.setText(R.id.tv_agent_name, agentVo.getQueue_name() + "[" + agentVo.getQueue_number() + "]");
        if (agentVo.getItemType() == 0) {
            // Any status other than "unpause", such as "pause" or a logged out state, gets the
            // logout icon.
            holder.setImageResource(R.id.iv_agent, Objects.equals(agentVo.getQueue_status(), "unpause") ? R.mipmap.icon_agent_login : R.mipmap.icon_agent_logout);
        } else {
            TextView tvAgentTimeTitle = holder.findView(R.id.tv_agent_time_title);
            tvAgentTimeTitle.setText(getContext().getString(R.string.me_agent_time) + " : ");
            Chronometer tvAgentTime = holder.findView(R.id.tv_agent_time_value);
            long startTime = System.currentTimeMillis() - agentVo.getPause_reason_time() * 1000L;
            tvAgentTime.setBase(SystemClock.elapsedRealtime() - startTime);
            // "%s" shows the chronometer's own elapsed time text unchanged, and start keeps it
            // ticking while the row is shown.
            tvAgentTime.setFormat("%s");
            tvAgentTime.start();
            // Both branches set visibility because rows are reused, so a row without a reason must
            // not keep the reason of an earlier item.
            if (!TextUtils.isEmpty(agentVo.getPause_reason_name())) {
                holder.setText(R.id.tv_agent_reason, getContext().getString(R.string.presence_agent_action_pausereason) + " : " + agentVo.getPause_reason_name());
                holder.setGone(R.id.tv_agent_reason, false);
            } else {
                holder.setGone(R.id.tv_agent_reason, true);
            }
        }
    }
}
