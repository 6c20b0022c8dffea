/*
 * Binds plain text messages, colors the body by direction, and passes a long press on the row to
 * the enclosing RelativeLayout.
 */
package app.chat.adapter;

import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.message.vo.HybridVo;

public class TextMessageProvider extends ChildClickAdapter<HybridVo> {
    /**
     * Fixed per instance, so every row this provider binds gets the same sent or received color.
     */
    private final boolean outgoing;

    public TextMessageProvider(boolean outgoing) {
        this.outgoing = outgoing;
    }

    @Override
    public int getItemViewType() {
        return 10;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, HybridVo hybridVo) {
        baseViewHolder.setText(R.id.nim_message_item_text_body, hybridVo.getMsg_body());
        baseViewHolder.setTextColorRes(R.id.nim_message_item_text_body, outgoing ? R.color.im_send_msg : R.color.im_receive_msg);
    }

    /**
     * Handles a long press on the item view itself, not on a child. The ancestor two levels up
     * gets performLongClick, and false is returned when that ancestor is not a RelativeLayout.
     */
    @Override
    public boolean onLongClick(@NonNull BaseViewHolder helper, @NonNull View view, HybridVo data, int position) {
        ViewParent root = view.getParent().getParent();
        if (root instanceof RelativeLayout) {
            return ((RelativeLayout) root).performLongClick();
        }
        return false;
    }

    @Override
    public boolean onChildLongClick(@NonNull BaseViewHolder helper, @NonNull View view, HybridVo data, int position) {
        return false;
    }


    @Override
    protected void onChildClicked(BaseViewHolder baseViewHolder, View view, HybridVo hybridVo, int property) {

    }

    @Override
    protected void onChildLongClicked(BaseViewHolder baseViewHolder, View view, HybridVo hybridVo, int property) {

    }
}
