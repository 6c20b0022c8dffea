/*
 * Binds one extension search result per row, reusing the mobile contact row layout with its
 * catalog header and selection button hidden and showing the extension's avatar and name.
 */
package com.jaltalin.linkus.message.transfer.organization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.manager.AppManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

public class MsgOrgExtSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {
    public MsgOrgExtSearchAdapter(@Nullable List<AlphaListItem> data) {
        // Every row uses the same layout, so the adapter has a single view type and no type
        // switch.
        super(R.layout.item_mobile_contact, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // A null item leaves the recycled row as it was last bound.
        if (item == null) {
            return;
        }
        helper.setGone(R.id.alpha_list_catalog_container, true);
        helper.setGone(R.id.alphalist_select_rb, true);

        // The model must be an ExtensionModel at runtime; any other model type throws
        // ClassCastException here.
        String photoJson = AppManager.extensionPhotoJson((ExtensionModel) item.getModel());
        AvatarImageView civ_alphalist_photo = helper.getView(R.id.alphalist_photo_civ);
        civ_alphalist_photo.loadAvatar(photoJson);

        helper.setText(R.id.alphalist_name_tv, item.getName());
        // The divider is hidden on the item flagged as last, so the list does not end with a
        // trailing line.
        helper.setGone(R.id.line_divider, item.isLast());
    }
}
