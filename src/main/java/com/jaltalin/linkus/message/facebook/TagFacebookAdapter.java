/*
 * Binds tag items into chip rows. Each row shows the title resource string, and the item's
 * selected flag switches the background drawable and text color between a selected pair and a
 * normal pair.
 */
package com.jaltalin.linkus.message.facebook;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class TagFacebookAdapter extends BaseQuickAdapter<FacebookTagItem, BaseViewHolder> {

    public TagFacebookAdapter(@Nullable List<FacebookTagItem> data) {
        super(R.layout.item_facebook_tag, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, FacebookTagItem facebookTagItem) {
        TextView textView = baseViewHolder.getView(R.id.tv_tag);
        textView.setText(facebookTagItem.getTitleRes());
        // Both branches set the background and the color, so a recycled view that was bound as
        // selected does not keep that look when it is rebound as normal.
        if (facebookTagItem.isSelected()) {
            textView.setBackgroundResource(R.drawable.shape_facebook_tag_select);
            textView.setTextColor(getContext().getResources().getColor(R.color.color_facebook_tag_text_select));
        } else {
            textView.setBackgroundResource(R.drawable.shape_facebook_tag_normal);
            textView.setTextColor(getContext().getResources().getColor(R.color.color_facebook_tag_text_normal));
        }
    }
}
