/*
 * Renders a group-chat row in the forward search results, for items of view type 1. It follows the
 * same header, divider and spacer rules as the extension rows and uses the same layout. Every
 * group shows one fixed group avatar instead of loading an image.
 */
package com.jaltalin.linkus.im.business.forward;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.widget.AvatarImageView;

public class ForwardGroupItemProvider extends BaseItemProvider<Object> {
    @Override
    public int getItemViewType() {
        // Type 1 is what ForwardSearchAdapter must read from an item for it to reach this
        // provider.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_forward;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, Object s) {
        TextView tableCatalogTv = baseViewHolder.getView(R.id.alphalist_catalog_tv);
        // The view is used only for setImageResource, so the plain ImageView API is enough here.
        AppCompatImageView photoCiv = (AvatarImageView) baseViewHolder.getView(R.id.alphalist_photo_civ);
        TextView nameTv = baseViewHolder.getView(R.id.alphalist_name_tv);
        View lineDivider = baseViewHolder.getView(R.id.line_divider);
        View spaceEmpty = baseViewHolder.getView(R.id.space_empty);
        AlphaListItem item = (AlphaListItem) s;
        if (item.isHeader()) {
            baseViewHolder.setGone(R.id.head_layout, false);
            tableCatalogTv.setText(R.string.im_group_chat);
        } else {
            baseViewHolder.setGone(R.id.head_layout, true);
        }
        // The last row swaps its divider for a spacer, leaving room below the list.
        if (item.isLast()) {
            lineDivider.setVisibility(View.GONE);
            spaceEmpty.setVisibility(View.VISIBLE);
        } else {
            lineDivider.setVisibility(View.VISIBLE);
            spaceEmpty.setVisibility(View.GONE);
        }
        nameTv.setText(item.getName());
        photoCiv.setImageResource(R.drawable.nim_avatar_group);
    }

}
