/*
 * Turns each global DodVo into a single line of text, using the same number and name rules as the
 * call adapter but with no recent tag. Instead, it shows a selector icon on the row whose trunk id
 * matches the global DOD currently selected in DodManager.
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

public class GlobalDodAdapter extends BaseQuickAdapter<DodVo, BaseViewHolder> implements LoadMoreModule {

    public GlobalDodAdapter(@Nullable List<DodVo> data) {
        super(R.layout.item_popup_global_dod,data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DodVo dod) {
        String dodNumber=dod.getDod_number();

        // A trunk id of 0 shows the follow-system text instead of the number.
        if (dod.getTrunk_inline_id()==0){
            dodNumber= getContext().getString(R.string.dod_follow_system);
        }


        String name= dod.getLabel();
        if (TextUtils.isEmpty(name)) name=dod.getDod_name();
        // The label wins over the name; if both are empty, the number is shown alone.
        if (!TextUtils.isEmpty(name)) dodNumber = dodNumber+" ("+name+")";
        // The selector check below compares trunk ids only, and calls getSelectedGlobalDod()
        // without a null check while rows are bound.
        holder.setText(R.id.tv_dod_name,dodNumber);
        //global dod选中状态
        holder.setVisible(R.id.iv_dod_selector, DodManager.getInstance().getSelectedGlobalDod().getTrunk_inline_id()==dod.getTrunk_inline_id());

    }
}
