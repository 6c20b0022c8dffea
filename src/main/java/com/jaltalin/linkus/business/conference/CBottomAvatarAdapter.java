/*
 * Shows one avatar per SelectedModel in an item_select_member row. convert is called by
 * BaseQuickAdapter for each bound row and passes the model's photo URI to the AvatarImageView with
 * id bottom_avatar.
 */
package com.jaltalin.linkus.business.conference;

import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.SelectedModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

public class CBottomAvatarAdapter extends BaseQuickAdapter<SelectedModel, BaseViewHolder> {

    public CBottomAvatarAdapter(@Nullable List<SelectedModel> data) {
        super(R.layout.item_select_member, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedModel item) {
        String photoUri = item.getPhotoUri();
        AvatarImageView avatar = helper.getView(R.id.bottom_avatar);
        avatar.setAvatarUri(photoUri);
    }
}
