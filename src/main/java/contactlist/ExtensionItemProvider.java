/*
 * Binds an extension search-result row, view type 15. It shows the avatar, the presence icon, the
 * name with its matched range in blue, and a second line of "[type label] detail" whose match is
 * shifted past the label. Rounded backgrounds, the divider and the selection mark follow the same
 * position rules as the catalog row.
 */
package contactlist;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import app.brand.CallTypeFormatter;
import app.extension.sync.ExtensionStatusManager;
import app.manager.AppManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ExtensionItemProvider extends BaseItemProvider<AlphaListItem> {

    @Override
    public int getItemViewType() {
        return 15;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_extension_dest;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlphaListItem data) {
        if (data == null) {
            return;
        }
        // The section header is hidden for every row here, whatever isFirst says.
        helper.setGone(R.id.alpha_list_catalog_container, true); //隐藏分区

        Object object = data.getModel();
        // The model must be an ExtensionModel, or this cast throws.
        ExtensionModel ext = (ExtensionModel) object;

        // 获取头像
        String photoJson = AppManager.extensionPhotoJson(ext);

        AvatarImageView avatarImageView = helper.getView(R.id.alphalist_photo_civ);
        avatarImageView.setAvatar(photoJson);

        // 设置在线状态
        ExtensionStatusModel extensionStatusModel = ExtensionStatusManager.getInstance().buildStatusModel(ext);
        helper.setImageResource(R.id.alphalist_status_iv, extensionStatusModel.getPresenceSrc());

        // One blue span object is used for both the name and the detail line.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));

        SpannableStringBuilder nameSpannableStringBuilder = new SpannableStringBuilder(data.getName());
        // The name is coloured only when start is at least 0 and end is not before start. The end
        // is exclusive, so start 0 and end 3 colour the first three characters.
        if (data.getMatchStart() > -1 && data.getMatchEnd() >= data.getMatchStart()) {
            nameSpannableStringBuilder.setSpan(foregroundColorSpan, data.getMatchStart(), data.getMatchEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The label comes from the item's type. For example, a label "Mobile" gives "[Mobile] " of
        // length 9, so a detail match at 2 to 5 becomes 11 to 14 in the combined text.
        String callType = "[" + context.getString(CallTypeFormatter.getTypeLabelRes(data.getType())) + "] ";
        int len = callType.length();

        SpannableStringBuilder presenceSpannableStringBuilder = new SpannableStringBuilder(callType + data.getDetail());
        if (data.getDetailMatchStart() > -1 && data.getMatchEnd() >= data.getMatchStart()) {
            // 偏移 callType 前缀长度
            presenceSpannableStringBuilder.setSpan(foregroundColorSpan, data.getDetailMatchStart() + len, data.getDetailMatchEnd() + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        helper.setText(R.id.alphalist_name_tv, nameSpannableStringBuilder);
        helper.setText(R.id.alphalist_presence_tv, presenceSpannableStringBuilder);

        // Backgrounds use the same first/last rules as the other providers: a single row is fully
        // rounded, and a middle row is plain.
        if (data.isFirst() && data.isLast()) {
            helper.setBackgroundResource(R.id.cl, R.drawable.selector_round_radius_10);
        } else if (data.isFirst()) {
            helper.setBackgroundResource(R.id.cl, R.drawable.selector_top_round_radius_10);
        } else if (data.isLast()) {
            helper.setBackgroundResource(R.id.cl, R.drawable.selector_bottom_round_radius_10);
        } else {
            helper.setBackgroundResource(R.id.cl, R.drawable.selector_presence_item);
        }
        // The divider is hidden on the last row, and the check icon shows only when the item is
        // selected.
        helper.setGone(R.id.line_divider, data.isLast());
        helper.setGone(R.id.iv_select, !data.isSelected());
    }

}
