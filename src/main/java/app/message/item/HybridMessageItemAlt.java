/*
 * Renders exactly like HybridMessageItem with the same layout; only the view type differs, and
 * MessageItemBase's long-press menu offers copy for type 60 but not for the parent's 50.
 */
package app.message.item;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

public class HybridMessageItemAlt extends HybridMessageItem {
    public HybridMessageItemAlt(MessageActionListener listener) {
        super(listener);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MsgWrapVo data) {
        super.convert(holder, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_hybrid;
    }

    @Override
    public int getItemViewType() {
        return 60;
    }
}
