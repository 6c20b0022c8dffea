package com.jaltalin.linkus.business.dod;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.jaltalin.linkus.business.dod.vo.DodVo;

/**
 * Diffs the rows of the DOD popups when a further page is appended: a row is the same DOD when
 * its number and trunk match, and looks the same when its label and name match too.
 */
public class DiffDodCallback extends DiffUtil.ItemCallback<DodVo> {

    @Override
    public boolean areItemsTheSame(@NonNull DodVo oldItem, @NonNull DodVo newItem) {
        return oldItem.getTrunk_inline_id() == newItem.getTrunk_inline_id()
                && TextUtils.equals(oldItem.getDod_number(), newItem.getDod_number());
    }

    @Override
    public boolean areContentsTheSame(@NonNull DodVo oldItem, @NonNull DodVo newItem) {
        return TextUtils.equals(oldItem.getLabel(), newItem.getLabel())
                && TextUtils.equals(oldItem.getDod_name(), newItem.getDod_name());
    }
}
