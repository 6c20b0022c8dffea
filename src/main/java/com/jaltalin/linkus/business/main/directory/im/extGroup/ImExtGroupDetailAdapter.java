/*
 * Binds one extension group member per row, using the shared mobile-contact layout. For each row
 * it hides the alphabet header, loads the avatar from AppManager's photo JSON, shows the name or
 * falls back to the extension number, and shows a checkbox whose icon reflects ImGroupManager's
 * default or cached state. Every item's data must be an ExtensionModel.
 */
package com.jaltalin.linkus.business.main.directory.im.extGroup;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.manager.AppManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

public class ImExtGroupDetailAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {

    public ImExtGroupDetailAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_mobile_contact, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // Members are listed flat, so the catalog header is hidden on every row.
        helper.setGone(R.id.alpha_list_catalog_container, true);

        ExtensionModel extension = (ExtensionModel) item.getData();
        String photoJson = AppManager.extensionPhotoJson(extension);
        ((AvatarImageView) helper.getView(R.id.alphalist_photo_civ)).loadAvatar(photoJson);

        // The name is trimmed only for the emptiness test: "  " falls back to the extension
        // number, while " Bob " is shown untrimmed.
        String name = extension.getName().trim();
        if (TextUtils.isEmpty(name)) {
            helper.setText(R.id.alphalist_name_tv, extension.getExtension());
        } else {
            helper.setText(R.id.alphalist_name_tv, extension.getName());
        }
        helper.setGone(R.id.line_divider, item.isDividerHidden());

        // 是否可以点击
        helper.setGone(R.id.alphalist_select_rb, false);

        ExtensionModel ext = (ExtensionModel) item.getData();
        boolean isDefault = ImGroupManager.getInstance().isExtDefault(ext);
        boolean isCache = ImGroupManager.getInstance().isExtCached(ext);

        // Default takes precedence over cached, matching the group-level icon order.
        if (isDefault) {
            helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
        } else if (isCache) {
            helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
        } else {
            helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
        }
    }
}
