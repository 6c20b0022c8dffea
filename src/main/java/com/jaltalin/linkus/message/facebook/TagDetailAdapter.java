/*
 * Binds each tag item into the detail row layout, showing its title and content strings in two
 * text views. The item's text and selected flag are not used here.
 */
package com.jaltalin.linkus.message.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class TagDetailAdapter extends BaseQuickAdapter<FacebookTagItem, BaseViewHolder> {

    public TagDetailAdapter(@Nullable List<FacebookTagItem> data) {
        super(R.layout.item_facebook_detail, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, FacebookTagItem facebookTagItem) {
        // Because the int overload of setText is used, both values are looked up as string
        // resource ids, not shown as numbers.
        baseViewHolder.setText(R.id.tv_title, facebookTagItem.getTitleRes());
        baseViewHolder.setText(R.id.tv_content, facebookTagItem.getContentRes());
    }
}
