/*
 * Binds an extension row for a kale adapter. bindViews looks up the views once and forces the
 * check icon visible. handleData then fills the avatar and name and, unless the mode is 0, a check
 * icon whose state comes from ImGroupManager rather than from the list item. The group header is
 * always hidden.
 */
package app.im.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.manager.AppManager;

import kale.adapter.item.AdapterItem;

public class ExtensionContactHolder implements AdapterItem<Object> {

    private LinearLayout catalogContainer = null;
    private TextView nameView = null;
    private AvatarImageView avatarView = null;
    private ImageView checkIcon;
    /**
     * 0 hides the check icon on every bind; other values show the selection state.
     */
    private int mode;

    public ExtensionContactHolder(int mode) {
        this.mode = mode;
    }

    @Override
    public void bindViews(@androidx.annotation.NonNull View rootView) {
        catalogContainer = rootView.findViewById(R.id.alpha_list_catalog_container);
        avatarView = rootView.findViewById(R.id.alphalist_photo_civ);
        nameView = rootView.findViewById(R.id.alphalist_name_tv);
        checkIcon = rootView.findViewById(R.id.alphalist_select_rb);
        // Shown once here; handleData hides it again for mode 0. Because mode is set only in the
        // constructor, each holder stays in one of the two states.
        checkIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViews() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_mobile_contact;
    }

    @Override
    public void handleData(Object o, int position) {
        // The object must be an AlphaListItem whose data is an ExtensionModel; anything else fails
        // the cast.
        AlphaListItem item = (AlphaListItem) o;
        ExtensionModel extension = (ExtensionModel) item.getData();
        catalogContainer.setVisibility(View.GONE);
        String photoJson = AppManager.extensionPhotoJson(extension);
        avatarView.loadAvatar(photoJson);
        // The name is set as is, with no fallback to the extension number for a blank name.
        nameView.setText(extension.getName());
        if (mode == 0) {
            checkIcon.setVisibility(View.GONE);
        } else {
            boolean contains = ImGroupManager.getInstance().isExtCached(extension);
            boolean isDefault = ImGroupManager.getInstance().isExtDefault(extension);
            // Default membership takes priority over the cached selection.
            if (isDefault) {
                checkIcon.setImageResource(R.drawable.icon_checkbox_default);
            } else if (contains) {
                checkIcon.setImageResource(R.drawable.icon_checkbox_checked);
            } else {
                checkIcon.setImageResource(R.drawable.icon_checkbox_unchecked);
            }
        }


    }
}
