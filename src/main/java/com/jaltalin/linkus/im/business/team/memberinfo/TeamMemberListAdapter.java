/*
 * Binds team member rows: avatar, name, an admin label on the owner's row, and a divider hidden on
 * the last item. In remove mode each row shows a checkbox whose state is read from the shared
 * delete data in ImGroupManager. After the selection changes, the owning fragment must rebind rows
 * for the change to show.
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

public class TeamMemberListAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {
    /**
     * true shows a checkbox on every row; false hides it.
     */
    private boolean isRemove;
    private ExtensionModel admin;

    public TeamMemberListAdapter(@Nullable List<AlphaListItem> data, boolean isRemove, ExtensionModel admin) {
        super(R.layout.item_team_member, data);
        this.isRemove = isRemove;
        this.admin = admin;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem alphaListItem) {
        AvatarImageView avatarIv = holder.getView(R.id.photo_aiv);
        TextView nameTv = holder.getView(R.id.name_tv);

        // The cast requires each item's data to be an ExtensionModel.
        ExtensionModel item = (ExtensionModel) alphaListItem.getData();

        avatarIv.setAvatar(AppManager.extensionPhotoJson(item));
        nameTv.setText(item.getName());

        boolean isAdmin = Objects.equals(admin.getExtension(), item.getExtension());
        holder.setGone(R.id.admin_tv, !isAdmin);
        holder.setGone(R.id.line_divider, alphaListItem.isLast());

        if (isRemove) {
            holder.setGone(R.id.check_iv, false);

            // The owner's checkbox is drawn disabled, matching the activity, which refuses to
            // toggle that row.
            if (isAdmin) {
                holder.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_disable);
            } else if (ImGroupManager.getInstance().isInDeleteData(item)) {
                holder.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_checked);
            } else {
                holder.setImageResource(R.id.check_iv, R.drawable.icon_checkbox_unchecked);
            }
        } else {
            holder.setGone(R.id.check_iv, true);
        }
    }
}
