/*
 * Binds one extension contact row, view type 1, in the alphabetical list. It shows the section
 * header on the first item of a catalog, the avatar, the presence icon and text, and a name that
 * falls back to the extension number. It also sets a rounded background by position and toggles
 * the divider and the selection mark.
 */
package contactlist;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import app.extension.sync.ExtensionStatusManager;
import app.manager.AppManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class CatalogExtensionItemProvider extends BaseItemProvider<AlphaListItem> {

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_extension_dest;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlphaListItem data) {
        // A null item returns early, so a recycled view keeps whatever it showed before.
        if (data == null) {
            return;
        }
        if (data.isFirst()) {
            helper.setGone(R.id.alpha_list_catalog_container, false); //显示分区
            helper.setText(R.id.alphalist_catalog_tv, data.getCatalog());
        } else {
            helper.setGone(R.id.alpha_list_catalog_container, true); //隐藏分区
        }

        Object object = data.getModel();
        // The model must be an ExtensionModel; any other type throws ClassCastException here.
        ExtensionModel ext = (ExtensionModel) object;

        // 获取头像
        String photoJson = AppManager.extensionPhotoJson(ext);

        AvatarImageView avatarImageView = helper.getView(R.id.alphalist_photo_civ);
        avatarImageView.setAvatar(photoJson);

        // 设置在线状态
        ExtensionStatusModel statusModel = ExtensionStatusManager.getInstance().buildStatusModel(ext);
        helper.setImageResource(R.id.alphalist_status_iv, statusModel.getPresenceSrc());
        // Statuses 2 and 4 show only the presence prefix. Every other status appends the
        // extension's presence info, or nothing when that info is empty or null.
        switch (statusModel.getStatus()) {
            case 2:
            case 4:
                helper.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix());
                break;
            default:
                String presenceInfo = "";
                if (!TextUtils.isEmpty(ext.getPresenceInfo())) {
                    presenceInfo = ext.getPresenceInfo();
                }
                helper.setText(R.id.alphalist_presence_tv, statusModel.getPresencePrefix() + presenceInfo);
                break;
        }

        // 设置 名称
        if (TextUtils.isEmpty(ext.getName().trim())) {
            helper.setText(R.id.alphalist_name_tv, ext.getExtension());
        } else {
            helper.setText(R.id.alphalist_name_tv, ext.getName());
        }

        // A single-item group gets all corners rounded, the first item gets top corners, the last
        // gets bottom corners, and the rest get the plain selector.
        if (data.isFirst() && data.isLast()) {
            helper.setBackgroundResource(R.id.cl, R.drawable.selector_round_radius_10);
        } else if (data.isFirst()) {
            helper.setBackgroundResource(R.id.cl, R.drawable.selector_top_round_radius_10);
        } else if (data.isLast()) {
            helper.setBackgroundResource(R.id.cl, R.drawable.selector_bottom_round_radius_10);
        } else {
            helper.setBackgroundResource(R.id.cl, R.drawable.selector_presence_item);
        }
        // The divider is hidden on the last item, and the check icon shows only when the item is
        // selected.
        helper.setGone(R.id.line_divider, data.isLast());
        helper.setGone(R.id.iv_select, !data.isSelected());
    }

}
