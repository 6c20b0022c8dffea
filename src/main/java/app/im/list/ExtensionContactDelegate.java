/*
 * Binds one extension row of an alphabetical contact list. It shows the group letter header on a
 * group's first row and loads the avatar from the extension's photo JSON. It prints the name, or
 * the extension number when the name is blank. Unless the mode is 0, it also draws a three-state
 * check icon from the item's selection flags.
 */
package app.im.list;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ExtensionContactDelegate extends BaseItemProvider<AlphaListItem> {

    /**
     * 0 hides the check icon; any other value shows it.
     */
    private int selectMode;

    public ExtensionContactDelegate(int mode) {
        selectMode = mode;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        if (item == null) {
            return;
        }
        if (item.isFirstOfGroup()) {
            helper.setGone(R.id.alpha_list_catalog_container, false);
            helper.setText(R.id.alphalist_catalog_tv, item.getCatalog());
        } else {
            helper.setGone(R.id.alpha_list_catalog_container, true);
        }
        ExtensionModel extension = (ExtensionModel) item.getData();
        String photoJson = AppManager.extensionPhotoJson(extension);
        ((AvatarImageView) helper.getView(R.id.alphalist_photo_civ)).loadAvatar(photoJson);

        // A name made only of spaces counts as blank, so the extension number is shown instead.
        if (TextUtils.isEmpty(extension.getName().trim())) {
            helper.setText(R.id.alphalist_name_tv, extension.getExtension());
        } else {
            helper.setText(R.id.alphalist_name_tv, extension.getName());
        }
        // The divider is hidden under the last row of each group.
        helper.setGone(R.id.line_divider, item.isLastOfGroup());
        if (selectMode == 0) {
            helper.setGone(R.id.alphalist_select_rb, true);
        } else {
            helper.setGone(R.id.alphalist_select_rb, false);
            // A default selection wins over a user selection, so an item that is both shows the
            // default icon.
            if (item.isDefaultSelected()) {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            } else if (item.isSelected()) {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
            } else {
                helper.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
            }
        }

    }

    @Override
    public int getItemViewType() {
        // Item type 1 is how the multi-type adapter routes rows to this provider.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mobile_contact;
    }

}
