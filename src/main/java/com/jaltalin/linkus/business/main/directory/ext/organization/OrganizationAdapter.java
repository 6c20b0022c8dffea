/*
 * Renders the rows of an organization tree as one RecyclerView list with four row kinds, chosen by
 * each AlphaListItem's own item type. ItemTypeProvider maps each type to a layout. convert casts
 * the item's data to the model that type carries: CommonModel for 12 and 13, OrganizationModel for
 * 11 and ExtensionModel for 0. Organization rows take their member count from OrganizationManager
 * and extension rows take presence from ExtensionStatusManager, so a row shows those managers'
 * state at the moment it is bound.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.extension.sync.ExtensionStatusManager;
import app.extension.sync.OrganizationManager;

import app.manager.AppManager;

import java.util.List;

public class OrganizationAdapter extends BaseDelegateMultiAdapter<AlphaListItem, BaseViewHolder> {

    /**
     * Each item given to the adapter must report one of these four types to get a layout.
     */
    static final class ItemTypeProvider extends BaseMultiTypeDelegate<AlphaListItem> {
        public ItemTypeProvider() {
            addItemType(12, R.layout.item_star);
            addItemType(13, R.layout.item_organization_root);
            addItemType(11, R.layout.item_organization);
            addItemType(0, R.layout.item_extension_contact);
        }

        @Override
        public int getItemType(@NonNull List<? extends AlphaListItem> list, int position) {
            return list.get(position).getItemType();
        }
    }

    public OrganizationAdapter() {
        setMultiTypeDelegate(new ItemTypeProvider());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        CommonModel common;
        switch (item.getItemType()) {
            case 12:
                common = (CommonModel) item.getData();
                // The count is shown in brackets, so a count of 7 becomes "(7)".
                helper.setText(R.id.tv_count, "(" + common.getCount() + ")");
                break;
            case 13:
                common = (CommonModel) item.getData();
                helper.setText(R.id.alphalist_catalog_tv, common.getName());
                break;
            case 11:
                OrganizationModel organization = (OrganizationModel) item.getData();
                if (organization != null) {
                    helper.setText(R.id.tv_name, organization.getName());
                    // The count is looked up in OrganizationManager by organization id rather than
                    // read from the model, so it follows the manager's current data.
                    helper.setText(R.id.tv_count, "(" + OrganizationManager.getInstance().getCount(organization.getId()) + ")");
                }
                // The selection icon is always hidden here; setGone with true hides a view, so
                // only the last item loses its divider.
                helper.setGone(R.id.iv_select_organization, true);
                helper.setGone(R.id.line_divider, item.isLastItem());
                break;
            case 0:
                ExtensionModel extension = (ExtensionModel) item.getData();
                // Extension rows here never show an alphabetical catalog header or a selection
                // button.
                helper.setGone(R.id.alpha_list_catalog_container, true);
                AvatarImageView avatarImageView = helper.getView(R.id.alphalist_photo_civ);
                avatarImageView.setAvatar(AppManager.extensionPhotoJson(extension));
                // buildStatusModel supplies the presence icon and prefix. For status 2 or 4 only
                // the prefix is shown; other statuses append the extension's own presence text,
                // and an empty presence text adds nothing.
                ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().buildStatusModel(extension);
                helper.setImageResource(R.id.alphalist_status_iv, statusModel.getPresenceSrc());
                int status = statusModel.getStatus();
                if (status == 2) {
                    String presenceInfo = statusModel.getPresencePrefix();
                    helper.setText(R.id.alphalist_presence_tv, presenceInfo);
                } else if (status == 4) {
                    String presenceInfo2 = statusModel.getPresencePrefix();
                    helper.setText(R.id.alphalist_presence_tv, presenceInfo2);
                } else {
                    String presenceInfo;
                    if (TextUtils.isEmpty(extension.getPresenceInfo())) {
                        presenceInfo = "";
                    } else {
                        presenceInfo = extension.getPresenceInfo();
                    }
                    helper.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix() + presenceInfo);
                }
                // getName must be non-null; a name that is blank after trimming falls back to the
                // extension number, so a name of "  " with extension "1001" shows "1001".
                if (TextUtils.isEmpty(extension.getName().trim())) {
                    helper.setText(R.id.alphalist_name_tv, extension.getExtension());
                } else {
                    helper.setText(R.id.alphalist_name_tv, extension.getName());
                }
                helper.setGone(R.id.alphalist_select_rb, true);
                helper.setGone(R.id.line_divider, item.isLastItem());
                break;
            default:
                break;
        }
    }
}
