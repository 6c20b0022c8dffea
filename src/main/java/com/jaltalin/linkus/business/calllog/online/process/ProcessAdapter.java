/*
 * Binds each ProcessVo to one item_process_status row, showing its icon and its name string
 * resource.
 */
package com.jaltalin.linkus.business.calllog.online.process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ProcessAdapter extends BaseQuickAdapter<ProcessVo, BaseViewHolder> {

    public ProcessAdapter(@Nullable List<ProcessVo> data) {
        super(R.layout.item_process_status, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ProcessVo processVo) {
        holder.setImageResource(R.id.iv_process_status, processVo.getIvRes());
        holder.setText(R.id.tv_process_status, processVo.getNameRes());
    }

}
