/*
 * Renders a mixed list of AlphaListItem rows for picking IM contacts by organization. It picks
 * each row's layout from the item's integer type and fills the row from the item's content.
 * ItemTypeConfig maps types 12, 13, 11 and 0 to layouts, and convert casts the content to
 * CommonModel, OrganizationModel or ExtensionModel to match. Selection icons on organization and
 * extension rows are computed from ImGroupManager's default and cached state on every bind, so
 * calling notifyDataSetChanged after that state changes redraws every checkbox.
 */
package com.jaltalin.linkus.business.main.directory.im.organization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import app.extension.sync.OrganizationManager;
import app.manager.AppManager;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;

import java.util.List;

public class ImOrganizationAdapter extends BaseDelegateMultiAdapter<AlphaListItem, BaseViewHolder> {

    public ImOrganizationAdapter() {
        super();
        // Registers the organization checkbox as a child click target, so taps on it reach the
        // child click listener the fragments install.
        addChildClickViewIds(R.id.iv_select_organization);
        setMultiTypeDelegate(new ItemTypeConfig());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // Stays 0 unless an organization row has non-null content, so such a row falls into the
        // disabled-checkbox branch below.
        int count = 0;
        switch (item.getItemType()) {
            // Section header row: only the CommonModel name is shown.
            case 13:
                helper.setText(R.id.alphalist_catalog_tv, ((CommonModel) item.getContent()).getName());
                break;
            case 12:
                CommonModel common = (CommonModel) item.getContent();
                // Count row: a count of 5 is shown as "(5)".
                helper.setText(R.id.tv_count, "(" + common.getCount() + ")");
                break;
            case 11:
                helper.setGone(R.id.alpha_list_catalog_container, true);
                helper.setGone(R.id.iv_select_organization, false);
                OrganizationModel organization = (OrganizationModel) item.getContent();
                if (organization != null) {
                    helper.setText(R.id.tv_name, organization.getName());
                    // The member count comes from OrganizationManager, not from the model. It
                    // drives both the label and the disabled state of the checkbox.
                    count = OrganizationManager.getInstance().getOrgMemberCount(organization.getId());
                    helper.setText(R.id.tv_count, "(" + count + ")");
                }
                // Hides the divider under the last item so the list does not end with a line.
                helper.setGone(R.id.line_divider, item.isLastItem());

                boolean isDefault = ImGroupManager.getInstance().isOrgDefault(organization);
                boolean isCache = ImGroupManager.getInstance().isOrgCache(organization);
                // Precedence is no members, then default, then cached, then unchecked. For
                // example, a count of 0 with isDefault true still shows the disabled icon.
                if (count == 0) {
                    helper.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_disable);
                } else if (isDefault) {
                    helper.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_default);
                } else if (isCache) {
                    helper.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_checked);
                } else {
                    helper.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_unchecked);
                }
                break;
            case 0:
                helper.setGone(R.id.alpha_list_catalog_container, true);
                helper.setGone(R.id.alphalist_select_rb, false);

                ExtensionModel ext = (ExtensionModel) item.getContent();
                // The avatar is driven by a photo JSON string that AppManager builds from the
                // extension.
                String photoJson = AppManager.extensionPhotoJson(ext);
                ((AvatarImageView) helper.getView(R.id.alphalist_photo_civ)).setPhotoJson(photoJson);
                // Falls back to the extension number when the trimmed name is empty, so a name
                // made only of spaces shows the extension instead.
                if (TextUtils.isEmpty(ext.getName().trim())) {
                    helper.setText(R.id.alphalist_name_tv, ext.getExtension());
                } else {
                    helper.setText(R.id.alphalist_name_tv, ext.getName());
                }
                helper.setGone(R.id.line_divider, item.isLastItem());

                boolean extDefault = ImGroupManager.getInstance().isExtDefault(ext);
                boolean extCache = ImGroupManager.getInstance().isExtCached(ext);
                // Same precedence as organization rows but with no disabled state: default beats
                // cached, and cached beats unchecked.
                if (extDefault) {
                    helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
                } else if (extCache) {
                    helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
                } else {
                    helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
                }
                break;
        }
    }

    /**
     * Registers a layout for each of the four types that convert fills.
     */
    static final class ItemTypeConfig extends BaseMultiTypeDelegate<AlphaListItem> {
        public ItemTypeConfig() {
            addItemType(12, R.layout.item_star);
            addItemType(13, R.layout.item_organization_root);
            addItemType(11, R.layout.item_organization);
            addItemType(0, R.layout.item_mobile_contact);
        }


        @Override
        public int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
            // Uses the type stored on each item, so the item type alone decides which layout and
            // which convert branch a row gets.
            return data.get(position).getItemType();
        }
    }

}
