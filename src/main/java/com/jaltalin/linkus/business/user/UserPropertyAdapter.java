/*
 * Binds TagModel rows for the profile property list. Each row shows its label from the tag's
 * string resource and its value, or an "unset" text when empty. Taps on the row area are reported
 * to the host through the child-click listener.
 */
package com.jaltalin.linkus.business.user;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.TagModel;

import java.util.List;

public class UserPropertyAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {

    UserPropertyAdapter(@Nullable List<TagModel> data) {

        super(R.layout.item_user_property, data);
        // Registers the row container for child clicks, which PersonalInfoActivity receives
        // through setOnItemChildClickListener.
        addChildClickViewIds(R.id.ll);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TagModel tagModel) {

        helper.setText(R.id.tvTag, tagModel.getTag());

        String value = tagModel.getValue();
        String unset = getContext().getString(R.string.public_unset);
        helper.setText(R.id.tvValue, TextUtils.isEmpty(value) ? unset : value);

        // isSelect works as the row's enabled flag: a disabled row hides its arrow and ignores
        // taps.
        helper.setGone(R.id.ivGuide, !tagModel.isSelect());
        helper.setEnabled(R.id.ll, tagModel.isSelect());

        // The first row gets no divider line above it.
        int position = getItemPosition(tagModel);
        if (position == 0) {
            helper.setVisible(R.id.line, false);
        } else {
            helper.setVisible(R.id.line, true);
        }
    }
}
