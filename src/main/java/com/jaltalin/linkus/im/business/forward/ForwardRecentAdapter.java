/*
 * Binds each recent conversation in the forward picker to an item_mobile_contact row. The
 * selection radio is always hidden, and the title comes from UserInfoHelper using the contact id
 * and session type. Team sessions get the fixed group avatar; others get the extension avatar
 * found in ImCache for that contact. The header and last flags set by ForwardContactFragment
 * decide whether the recently-chatted catalog header and the divider show.
 */
package com.jaltalin.linkus.im.business.forward;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

import java.util.List;

public class ForwardRecentAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {
    public ForwardRecentAdapter(@Nullable List<AlphaListItem> data) {
        super(R.layout.item_mobile_contact, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, AlphaListItem item) {
        // The layout's radio button is never shown; picking happens through the item click
        // listener.
        baseViewHolder.setGone(R.id.alphalist_select_rb, true);
        AvatarImageView civ = baseViewHolder.getView(R.id.alphalist_photo_civ);
        TextView nameTv = baseViewHolder.getView(R.id.alphalist_name_tv);
        TextView tableCatalogTv = baseViewHolder.getView(R.id.alphalist_catalog_tv);
        // ForwardContactFragment only puts RecentContact objects into these items, which this cast
        // relies on.
        RecentContact recentContact = (RecentContact) item.getItem();
        nameTv.setText(UserInfoHelper.getUserTitleName(recentContact.getContactId(), recentContact.getSessionType()));
        if (recentContact.getSessionType() == SessionTypeEnum.Team) {
            civ.setImageResource(R.drawable.nim_avatar_group);
        } else {
            // Non-team sessions are looked up as peer-to-peer contacts by id to find their
            // extension photo.
            civ.loadAvatar(AppManager.extensionPhotoJson(ImCache.getExtensionModelByP2P(recentContact.getContactId())));
        }
        // Header row shows catalog and divider, middle rows divider only, last row neither; a
        // one-item list is treated as header and keeps its divider.
        if (item.isHeader()) {
            baseViewHolder.setGone(R.id.alpha_list_catalog_container, false);
            baseViewHolder.setGone(R.id.line_divider, false);
            tableCatalogTv.setText(R.string.im_recently_chat);
        } else {
            if (item.isLast()) {
                baseViewHolder.setGone(R.id.alpha_list_catalog_container, true);
                baseViewHolder.setGone(R.id.line_divider, true);
            } else {
                baseViewHolder.setGone(R.id.alpha_list_catalog_container, true);
                baseViewHolder.setGone(R.id.line_divider, false);
            }
        }

    }
}
