/*
 * Binds each `GVReadStatusModel` into an `item_gv_details` row. The avatar is loaded from the
 * photo JSON that `AppManager` looks up by the member's number, the row shows the member's name,
 * and the read marker is shown only for members who have read.
 */
package com.jaltalin.linkus.business.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.GVReadStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

import java.util.List;

public class GVDetailAdapter extends BaseQuickAdapter<GVReadStatusModel, BaseViewHolder> {

    public GVDetailAdapter(@Nullable List<GVReadStatusModel> data) {
        super(R.layout.item_gv_details, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GVReadStatusModel model) {
        String displayJson = AppManager.photoJsonByNumber(model.getNumber());
        AvatarImageView photo = helper.getView(R.id.iv_photo);
        photo.loadPhoto(displayJson);

        helper.setText(R.id.tv_details_name, model.getName());
        // `setVisible` with false leaves the marker invisible but still taking layout space, so
        // names stay aligned whether or not a row is read.
        helper.setVisible(R.id.iv_read, model.isRead());
    }
}
