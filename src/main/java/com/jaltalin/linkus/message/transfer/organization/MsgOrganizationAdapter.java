/*
 * Lists one level of the organization tree with three row kinds: a root header (type 13), a
 * sub-organization (type 11) and an extension (type 0). ItemTypeResolver turns each
 * AlphaListItem's type into the view type and registers a layout for each of the three. convert
 * then binds each row according to that same type, so the resolver and the switch must list the
 * same type numbers.
 */
package com.jaltalin.linkus.message.transfer.organization;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.extension.sync.OrganizationManager;
import app.manager.AppManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;

public class MsgOrganizationAdapter extends BaseDelegateMultiAdapter<AlphaListItem, BaseViewHolder> {
    public MsgOrganizationAdapter() {
        super();
        // The delegate must be set in the constructor, before any rows are created, because the
        // adapter picks layouts through it.
        this.setMultiTypeDelegate(new ItemTypeResolver());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        switch (item.getType()) {
            // organization root header
            case 13: {
                helper.setText(R.id.alphalist_catalog_tv, ((CommonModel) item.getModel()).getName());
                break;
            }
            // organization
            case 11: {
                OrganizationModel organizationModel = (OrganizationModel) item.getModel();
                if (organizationModel != null) {
                    helper.setText(R.id.tv_name, organizationModel.getName());
                    // The count comes from OrganizationManager by organization id, not from the
                    // item. An organization with 5 extensions shows "(5)".
                    helper.setText(R.id.tv_count, "(" + OrganizationManager.getInstance().getExtensionCount(organizationModel.getId()) + ")");
                }
                // The divider is hidden on the last item of each group, for both organizations and
                // extensions.
                helper.setGone(R.id.line_divider, item.isLast());
                break;
            }
            // extension
            case 0: {
                helper.setGone(R.id.alpha_list_catalog_container, true);

                ExtensionModel extensionModel = (ExtensionModel) item.getModel();

                String photoJson = AppManager.extensionPhotoJson(extensionModel);
                AvatarImageView civ_alphalist_photo = helper.getView(R.id.alphalist_photo_civ);
                civ_alphalist_photo.loadAvatar(photoJson);

                // The name is trimmed, so it must be non-null. A name of "   " counts as empty,
                // and the row then shows the extension number instead.
                if (TextUtils.isEmpty(extensionModel.getName().trim())) {

                    helper.setText(R.id.alphalist_name_tv, extensionModel.getExtension());
                } else {
                    helper.setText(R.id.alphalist_name_tv, extensionModel.getName());

                }


                helper.setGone(R.id.line_divider, item.isLast());
                break;
            }
        }
    }


    /**
     * Each type added here needs a matching case in convert. A type that is neither added nor
     * handled has no layout.
     */
    static final class ItemTypeResolver extends BaseMultiTypeDelegate<AlphaListItem> {
        public ItemTypeResolver() {
            addItemType(13, R.layout.item_organization_root);
            addItemType(11, R.layout.item_organization);
            addItemType(0, R.layout.item_mobile_contact);
        }

        @Override
        public int getItemType(@NonNull List<? extends AlphaListItem> list, int i) {
            // The item's type number is used directly as the view type, which is why it must match
            // an addItemType key.
            return list.get(i).getType();
        }
    }
}
