/*
 * Renders an extension row in the forward search results, for items of view type 0. The catalog
 * header shows only on the item flagged as header. Each row gets a divider except the last, which
 * gets a trailing spacer instead. The avatar loads from the extension's photo data. The item must
 * be an AlphaListItem wrapping an ExtensionModel, or the casts fail.
 */
package com.jaltalin.linkus.im.business.forward;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

public class ForwardExtItemProvider extends BaseItemProvider<Object> {
    @Override
    public int getItemViewType() {
        // Matches the type ForwardSearchAdapter reads from each item; ForwardImActivity also
        // treats type 0 as an extension that needs an IM id.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_forward;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, Object s) {
        TextView tableCatalogTv = baseViewHolder.getView(R.id.alphalist_catalog_tv);
        AvatarImageView photoCiv = baseViewHolder.getView(R.id.alphalist_photo_civ);
        TextView nameTv = baseViewHolder.getView(R.id.alphalist_name_tv);
        View lineDivider = baseViewHolder.getView(R.id.line_divider);
        View spaceEmpty = baseViewHolder.getView(R.id.space_empty);
        AlphaListItem item = (AlphaListItem) s;
        if (item.isHeader()) {
            // setGone with false shows the view and true hides it.
            baseViewHolder.setGone(R.id.head_layout, false);
            tableCatalogTv.setText(R.string.contacts_exts);
        } else {
            baseViewHolder.setGone(R.id.head_layout, true);
        }
        if (item.isLast()) {
            lineDivider.setVisibility(View.GONE);
            spaceEmpty.setVisibility(View.VISIBLE);
        } else {
            lineDivider.setVisibility(View.VISIBLE);
            spaceEmpty.setVisibility(View.GONE);
        }
        nameTv.setText(item.getName());
        // Cast requires the wrapped item to be an ExtensionModel for every type-0 entry.
        ExtensionModel extensionModel = (ExtensionModel) item.getItem();
        photoCiv.loadAvatar(AppManager.extensionPhotoJson(extensionModel));
    }


}
