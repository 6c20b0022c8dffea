/*
 * Binds one row of the alphabetical phone-contact list. It shows the letter header only on the
 * first row of each group, loads the avatar from a photo JSON that AppManager builds, and fills in
 * the name. It hides the divider on a group's last row, and in selection mode it draws a checkbox
 * whose image reflects SelectionManager's state for the item. The hosting multi-type adapter
 * selects this provider by view type 1 and inflates item_mobile_contact.
 */
package contacts.adapter;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

import selection.SelectionManager;

/**
 * 手机联系人适配器
 */

public class MobileContactAdapter extends BaseItemProvider<AlphaListItem> {
    /**
     * Only the value 1 shows the checkbox column; any other value hides it.
     */
    private int selectionMode;

    public MobileContactAdapter(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void convert(@androidx.annotation.NonNull BaseViewHolder holder, AlphaListItem item) {
        if (item == null) return;

        //目录栏处理
        if (item.isCatalogHead()) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            holder.setText(R.id.alphalist_catalog_tv, item.getCatalog());
        } else {
            // Passing true to setGone hides the view. Rows are recycled, so the header must be
            // hidden explicitly when a row does not start a group.
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }

        // Every item routed to this provider must wrap a MobileContactModel; otherwise this cast
        // throws.
        MobileContactModel mobileContactModel = (MobileContactModel) item.getItem();
        String photoJson=AppManager.mobileContactPhotoJson(mobileContactModel);
        ((AvatarImageView) holder.getView(R.id.alphalist_photo_civ)).setPhotoJson(photoJson);
        holder.setText(R.id.alphalist_name_tv, mobileContactModel.getName());

        //显示分割线
        holder.setGone(R.id.line_divider, item.isLastInCatalog());

        //选择模式下显示Checkbox
        if (selectionMode == 1) {
            holder.setGone(R.id.alphalist_select_rb, false);

            boolean isSelected = SelectionManager.getInstance().isSelected(item);
            boolean isDisable = SelectionManager.getInstance().isDisabled(item);

            // Disabled takes precedence over selected: a disabled item shows the plain default box
            // even when it is in the selection.
            if (isDisable)
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            else if (isSelected)
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
            else holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
        } else {
            holder.setGone(R.id.alphalist_select_rb, true);
        }
    }

    @Override
    public int getItemViewType() {
        // Must match the item type the hosting adapter assigns to mobile contact rows, so those
        // rows are bound here.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mobile_contact;
    }
}
