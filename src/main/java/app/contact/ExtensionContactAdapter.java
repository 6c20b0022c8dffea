/*
 * Binds one extension row in an alphabetical contact list. It shows or hides the letter header,
 * loads the avatar, and fills the presence text and name from the item's ExtensionModel. It also
 * shows a selection checkbox whose icon comes from SelectionManager. As a BaseItemProvider, it
 * gets items of view type 1 and their holders from the owning multi-type adapter.
 */
package app.contact;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.extension.sync.ExtensionStatusManager;

import app.manager.AppManager;

import selection.SelectionManager;

import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * 分机适配器
 */
public class ExtensionContactAdapter extends BaseItemProvider<AlphaListItem> {

    /**
     * 0 hides the checkbox; any other value shows it.
     */
    private int selectionMode; // 选择模式

    public ExtensionContactAdapter(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_extension_contact;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {

        if (item == null) {
            return;
        }

        // 是否显示首字母标题栏
        if (item.isShowCatalog()) {
            // setGone(id, false) shows the view, so passing true hides it.
            holder.setGone(R.id.alpha_list_catalog_container, false);
            holder.setText(R.id.alphalist_catalog_tv, item.getCatalog());
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }

        // The item's data must be an ExtensionModel; any other type throws ClassCastException
        // here.
        ExtensionModel entity = (ExtensionModel)item.getData();
        String json = AppManager.extensionPhotoJson(entity);
        AvatarImageView photo = holder.getView(R.id.alphalist_photo_civ);
        photo.loadAvatar(json);

        // 分机状态
        ExtensionStatusModel model = ExtensionStatusManager.getInstance().buildStatusModel(entity);
        holder.setImageResource(R.id.alphalist_status_iv, model.getPresenceSrc());
        int st = model.getStatus();
        String presenceInfo = "";
        // For status 2 or 4 only the prefix is shown. Any other status appends the entity's
        // presence info, so status 1 with info "Lunch" shows the prefix followed by "Lunch", and
        // empty info leaves just the prefix.
        if (st == 2) {
            holder.setText(R.id.alphalist_presence_tv, model.getPresencePrefix());
        } else if (st == 4) {
            holder.setText(R.id.alphalist_presence_tv, model.getPresencePrefix());
        } else {
            if (TextUtils.isEmpty(entity.getPresenceInfo())) {
                presenceInfo = "";
            } else {
                presenceInfo = entity.getPresenceInfo();
            }
            holder.setText(R.id.alphalist_presence_tv, model.getPresencePrefix() +  presenceInfo);
        }

        // getName() must not be null because trim is called on it; a blank name such as "  " falls
        // back to the extension number.
        if (TextUtils.isEmpty(entity.getName().trim())) { // 姓名为空时显示分机号
            holder.setText(R.id.alphalist_name_tv, entity.getExtension());
        } else {
            holder.setText(R.id.alphalist_name_tv, entity.getName());
        }

        // 是否隐藏底部横线
        holder.setGone(R.id.line_divider, item.isLast());

        if (selectionMode == 0) {
            holder.setGone(R.id.alphalist_select_rb, true);
        } else {
            holder.setGone(R.id.alphalist_select_rb, false);
            boolean disable = SelectionManager.getInstance().isDisabled(item);
            boolean choose = SelectionManager.getInstance().isSelected(item);

            // A disabled item shows the default icon even when it is also selected.
            if (disable) {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            } else {
                if (choose) {
                    holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
                } else {
                    holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
                }
            }
        }
    }
}
