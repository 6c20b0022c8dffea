/*
 * Renders the organization browser used to pick conference participants as a multi-type list. The
 * nested delegate maps each AlphaListItem's view type to a layout, and convert fills the row for
 * that same type. Row kinds are extension rows, organization rows, a root catalog heading and a
 * count row. Extension and organization rows draw their checkboxes from SelectionManager. The
 * organization checkbox is registered for child clicks, so the owner can select a whole
 * organization apart from the row click.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.extension.sync.ExtensionStatusManager;
import app.extension.sync.OrganizationManager;
import app.manager.AppManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;

import selection.SelectionManager;

import java.util.List;

public class COrganizationAdapter extends BaseDelegateMultiAdapter<AlphaListItem, BaseViewHolder> {

    public COrganizationAdapter() {
        // Taps on the organization checkbox go to the owner's OnItemChildClickListener, separately
        // from the row's item click.
        addChildClickViewIds(R.id.iv_select_organization);
        setMultiTypeDelegate(new OrganizationItemProvider());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, AlphaListItem listItem) {
        // Type 0 uses item_extension_contact, 11 uses item_organization, 12 uses item_star and 13
        // uses item_organization_root, as registered in OrganizationItemProvider.
        switch (listItem.getViewType()) {
            case 0:
                ExtensionModel model = (ExtensionModel) listItem.getModel();

                baseViewHolder.setGone(R.id.alpha_list_catalog_container, true);
                AvatarImageView photoImage = baseViewHolder.getView(R.id.alphalist_photo_civ);
                photoImage.setPhoto(AppManager.extensionPhotoJson(model));
                ExtensionStatusModel extensionStatusModel = ExtensionStatusManager.getInstance().buildStatusModel(model);
                baseViewHolder.setImageResource(R.id.alphalist_status_iv, extensionStatusModel.getPresenceSrc());

                // For statuses 2 and 4 only the presence prefix is shown. Any other status adds
                // the extension's presence info after the prefix, with a null or empty info
                // treated as "".
                int status = extensionStatusModel.getStatus();
                if (status == 2) {
                    baseViewHolder.setText(R.id.alphalist_presence_tv, extensionStatusModel.getPresencePrefix());
                } else if (status == 4) {
                    baseViewHolder.setText(R.id.alphalist_presence_tv, extensionStatusModel.getPresencePrefix());
                } else {
                    String info = TextUtils.isEmpty(model.getPresenceInfo()) ? "" : model.getPresenceInfo();
                    baseViewHolder.setText(R.id.alphalist_presence_tv, extensionStatusModel.getPresencePrefix() + info);
                }

                // If the name is blank after trimming, the extension number is shown in its place.
                if (TextUtils.isEmpty(model.getName().trim())) {
                    baseViewHolder.setText(R.id.alphalist_name_tv, model.getExtension());
                } else {
                    baseViewHolder.setText(R.id.alphalist_name_tv, model.getName());
                }

                baseViewHolder.setGone(R.id.alphalist_select_rb, false);

                boolean isFixed = SelectionManager.getInstance().isFixed(listItem);
                boolean isSelected = SelectionManager.getInstance().isSelected(listItem);

                // Fixed outranks selected. Unlike the search adapter, extension rows here have no
                // disabled state.
                if (isFixed) {
                    baseViewHolder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
                } else if (isSelected) {
                    baseViewHolder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
                } else {
                    baseViewHolder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
                }

                baseViewHolder.setGone(R.id.line_divider, listItem.isDividerGone());
                break;

            case 13: {
                CommonModel catRoot = ((CommonModel) listItem.getModel());
                baseViewHolder.setText(R.id.alphalist_catalog_tv, catRoot.getName());
                break;
            }

            case 11: {
                OrganizationModel organizationModel = ((OrganizationModel) listItem.getModel());
                // Stays 0 when the model is null, so such a row falls through to the disabled icon
                // below.
                int totalCount = 0;
                if (organizationModel != null) {
                    baseViewHolder.setText(R.id.tv_name, organizationModel.getName());
                    // OrganizationManager supplies the count by organization id. A count of 5, for
                    // example, shows as "(5)".
                    totalCount = OrganizationManager.getInstance().getExtensionCount(organizationModel.getId());
                    baseViewHolder.setText(R.id.tv_count, "(" + totalCount + ")");
                }

                baseViewHolder.setGone(R.id.iv_select_organization, false);
                // an organization without extensions cannot be selected
                if (totalCount == 0) {
                    baseViewHolder.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_disable);
                } else if (SelectionManager.getInstance().isOrganizationFixed(organizationModel)) {
                    baseViewHolder.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_default);
                } else if (SelectionManager.getInstance().isOrganizationSelected(organizationModel)) {
                    baseViewHolder.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_checked);
                } else {
                    baseViewHolder.setImageResource(R.id.iv_select_organization, R.drawable.icon_checkbox_unchecked);
                }

                baseViewHolder.setGone(R.id.line_divider, listItem.isDividerGone());
                break;
            }

            case 12: {
                CommonModel catStar = ((CommonModel) listItem.getModel());
                // Only the count is bound for this row. A count of 3, for example, shows as "(3)".
                baseViewHolder.setText(R.id.tv_count, "(" + catStar.getCount() + ")");
                break;
            }
            default:
        }
    }

    /**
     * Picks each row's layout from the item's own view type. The numbers registered here must
     * match the cases handled in convert.
     */
    static final class OrganizationItemProvider extends BaseMultiTypeDelegate<AlphaListItem> {

        public OrganizationItemProvider() {
            addItemType(12, R.layout.item_star);
            addItemType(13, R.layout.item_organization_root);
            addItemType(11, R.layout.item_organization);
            addItemType(0, R.layout.item_extension_contact);
        }

        @Override
        public int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
            return data.get(position).getViewType();
        }
    }
}
