package items;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

/**
 * Search-result row for a company (system) contact number (row type 4) in the conference member
 * picker and the in-call contact search: one row per number of the contact, the data being an
 * AlphaListItem wrapping the ContactsModel.
 */
public class ExtensionGroupItem extends ContactSearchItem {

    public ExtensionGroupItem(int routeType, boolean selectable, boolean showCatalog) {
        super(4, R.layout.item_conference_mob, routeType, selectable, showCatalog, R.string.contacts_contact_system);
    }

    @Override
    protected void bindContact(@NonNull BaseViewHolder holder, AlphaListItem item) {
        AvatarImageView photo = holder.getView(R.id.iv_photo);
        photo.setAvatar(AppManager.contactPhotoJson((ContactsModel) item.getData()));
    }
}
