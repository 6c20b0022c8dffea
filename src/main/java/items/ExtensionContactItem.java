package items;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.brand.CallTypeFormatter;
import app.extension.sync.ExtensionStatusManager;
import app.manager.AppManager;

/**
 * Search-result row for an extension (row type 0) in the conference member picker and the
 * in-call contact search. The data is an AlphaListItem wrapping an ExtensionModel; the row shows
 * the extension's presence, and hides the route icon for number types that cannot be routed.
 */
public class ExtensionContactItem extends ContactSearchItem {

    public ExtensionContactItem(int routeType, boolean selectable, boolean showCatalog) {
        super(0, R.layout.item_conference_ext, routeType, selectable, showCatalog, R.string.contacts_exts);
    }

    @Override
    protected void bindContact(@NonNull BaseViewHolder holder, AlphaListItem item) {
        ExtensionModel extension = (ExtensionModel) item.getData();
        AvatarImageView photo = holder.getView(R.id.iv_photo);
        photo.setPhoto(AppManager.extensionPhotoJson(extension));
        holder.setImageResource(R.id.iv_status, ExtensionStatusManager.getInstance().buildStatusModel(extension).getPresenceSrc());
        holder.setGone(R.id.iv_route, CallTypeFormatter.isRouteHidden(item.getType()));
    }
}
