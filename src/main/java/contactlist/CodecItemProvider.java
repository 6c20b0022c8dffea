/*
 * Binds a codec row, view type 16, from item_codec: the name, a check mark when selected, a
 * separator hidden on the first item, and a background rounded by the row's position in its group.
 */
package contactlist;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class CodecItemProvider extends BaseItemProvider<AlphaListItem> {
    @Override
    public int getItemViewType() {
        return 16;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_codec;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, AlphaListItem alphaListItem) {
        baseViewHolder.setText(R.id.tvTag,alphaListItem.getName());
        baseViewHolder.setGone(R.id.ivSelect,!alphaListItem.isSelected());
        // The separator is hidden on the first row of a group, so separators only fall between
        // rows.
        baseViewHolder.setGone(R.id.line,alphaListItem.isFirst());

        // Both first and last means a single row with all corners rounded; otherwise only the top
        // or bottom corners are rounded, and middle rows get the plain selector.
        if (alphaListItem.isFirst() && alphaListItem.isLast()) {
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_round_radius_10);
        } else if (alphaListItem.isFirst()) {
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_top_round_radius_10);
        } else if (alphaListItem.isLast()) {
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_bottom_round_radius_10);
        } else {
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_presence_item);
        }
    }
}
