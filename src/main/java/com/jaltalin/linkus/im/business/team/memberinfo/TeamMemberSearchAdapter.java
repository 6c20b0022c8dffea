/*
 * Binds search-result rows for group members: the avatar, the name, an admin badge and, in removal
 * mode, a checkbox. The badge appears on the row whose extension equals the admin's. The checkbox
 * state is read from ImGroupManager's delete data at bind time. setData replaces all rows through
 * setList.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

import java.util.List;
import java.util.Objects;

public class TeamMemberSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {
    private boolean isRemove;
    /**
     * Must be non-null, because convert reads its extension for every row.
     */
    private ExtensionModel admin;

    public TeamMemberSearchAdapter(@Nullable List<AlphaListItem> data, boolean isRemove, ExtensionModel admin) {
        super(R.layout.item_team_member, data);
        this.isRemove = isRemove;
        this.admin = admin;
    }


    public void setData(List<AlphaListItem> data) {
        super.setList(data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        AvatarImageView photo_aiv = holder.getView(R.id.photo_aiv);
        TextView name_tv = holder.getView(R.id.name_tv);
        // Assumes each row's model is an ExtensionModel, as the search fragment sets it.
        ExtensionModel extensionModel = (ExtensionModel) item.getModel();
        photo_aiv.setAvatar(AppManager.extensionPhotoJson(extensionModel));
        name_tv.setText(extensionModel.getName());
        // Objects.equals accepts null, so two null extensions count as the same member.
        boolean isSame = Objects.equals(admin.getExtension(), extensionModel.getExtension());
        holder.setGone(R.id.admin_tv, !isSame);
        holder.setGone(R.id.line_divider, item.isLast());
        if (isRemove) {
            holder.setGone(R.id.check_iv, false);
            // The admin row always shows the disabled box, whatever the delete data holds.
            if (isSame) {
                holder.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_disable);
            } else {
                if (ImGroupManager.getInstance().isInDeleteData(extensionModel)) {
                    holder.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_checked);
                } else {
                    holder.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_unchecked);
                }
            }
        } else {
            // Outside removal mode, the checkbox is hidden on every row.
            holder.setGone(R.id.check_iv, true);
        }
    }
}
