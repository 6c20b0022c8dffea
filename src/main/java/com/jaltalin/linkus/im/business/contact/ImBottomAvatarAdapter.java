package com.jaltalin.linkus.im.business.contact;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import app.manager.AppManager;

/**
 * The strip of avatars at the bottom of a picker, one per selected extension. It shows the list
 * it is given (ImGroupManager's selection), so a notify after a change to that list is enough; a
 * tap on an avatar reaches the item click listener.
 */
public class ImBottomAvatarAdapter extends BaseQuickAdapter<ExtensionModel, BaseViewHolder> {

    public ImBottomAvatarAdapter(@Nullable List<ExtensionModel> data) {
        super(R.layout.item_im_bottom_avatar, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ExtensionModel item) {
        AvatarImageView avatar = holder.getView(R.id.iv_avatar);
        avatar.loadAvatar(AppManager.extensionPhotoJson(item));
        String name = item.getName();
        avatar.setContentDescription(name == null || name.trim().isEmpty() ? item.getExtension() : name);
    }
}
