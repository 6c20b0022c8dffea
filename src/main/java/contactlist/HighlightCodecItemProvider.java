/*
 * Binds a codec row, view type 16, from item_codec like CodecItemProvider does, but the name's
 * matched range is coloured blue. The separator, check mark and position-based rounded background
 * follow the same rules.
 */
package contactlist;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class HighlightCodecItemProvider extends BaseItemProvider<AlphaListItem> {
    @Override
    public int getItemViewType() {
        return 16;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_codec;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, AlphaListItem item) {
        // The colour is resolved from the provider's context each time a row is bound.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));

        SpannableStringBuilder nameSpannableStringBuilder = new SpannableStringBuilder(item.getName());
        // No span is set unless start is at least 0 and end is not before start. The end is
        // exclusive, so 1 to 4 colours characters 1, 2 and 3.
        if (item.getMatchStart() > -1 && item.getMatchEnd() >= item.getMatchStart()) {
            nameSpannableStringBuilder.setSpan(foregroundColorSpan, item.getMatchStart(), item.getMatchEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        baseViewHolder.setText(R.id.tvTag, nameSpannableStringBuilder);
        // The separator is hidden on the first row of a group, and the check icon shows only for
        // selected items.
        baseViewHolder.setGone(R.id.line, item.isFirst());
        baseViewHolder.setGone(R.id.ivSelect, !item.isSelected());
        // A single row is fully rounded, first and last rows round only their top or bottom
        // corners, and middle rows use the plain selector.
        if (item.isFirst() && item.isLast()) {
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_round_radius_10);
        } else if (item.isFirst()) {
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_top_round_radius_10);
        } else if (item.isLast()) {
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_bottom_round_radius_10);
        } else {
            baseViewHolder.setBackgroundResource(R.id.cl, R.drawable.selector_presence_item);
        }
    }
}
