/*
 * Turns each DodVo into a single line of text for the call DOD popup. The line is the number, or
 * the follow-system text when the trunk id is 0, then an optional recent tag, then a label or name
 * in brackets. recentTrunkId keeps its value across binds, so which matching row gets the tag
 * depends on which one is bound first.
 */
package com.jaltalin.linkus.business.dod;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.dod.vo.DodVo;

import java.util.List;
import java.util.Objects;

public class CallDodAdapter extends BaseQuickAdapter<DodVo, BaseViewHolder> implements LoadMoreModule {
    private final String recentDodNumber; //最近DOD
    /**
     * Stays -1 until the first row whose number equals recentDodNumber is bound. After that, only
     * rows on that same trunk get the tag.
     */
    private int recentTrunkId = -1;//第一个即最近一个DOD所属的trunk id

    public CallDodAdapter(@Nullable List<DodVo> data, String recentDodNumber) {
        super(R.layout.item_popup_call_dod,data);
        this.recentDodNumber = recentDodNumber;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DodVo dod) {
        String dodNumber=dod.getDod_number();

        // A trunk id of 0 marks the follow-system entry. Its number is replaced by localized text,
        // and its divider is hidden further down.
        if (dod.getTrunk_inline_id()==0){
            dodNumber= getContext().getString(R.string.dod_follow_system);
        }

        //最近dod显示带[最近]标签
        if (!TextUtils.isEmpty(recentDodNumber) && Objects.equals(recentDodNumber,dod.getDod_number())){
            if (recentTrunkId==-1) recentTrunkId=dod.getTrunk_inline_id();
            if (recentTrunkId==dod.getTrunk_inline_id())
                dodNumber= "["+getContext().getString(R.string.message_type_recent)+"]"+dodNumber;
        }

        // The label wins over the name. For example, number 1000 with an empty label and name
        // Sales gives "1000 (Sales)". If both are empty, no brackets are added.
        String name= dod.getLabel();
        if (TextUtils.isEmpty(name)) name=dod.getDod_name();
        if (!TextUtils.isEmpty(name)) dodNumber = dodNumber+" ("+name+")";
        holder.setText(R.id.tv_dod_name,dodNumber);
        holder.setGone(R.id.line_divider,dod.getTrunk_inline_id()==0);

    }
}
