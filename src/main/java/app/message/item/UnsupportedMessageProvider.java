/*
 * Placeholder item for messages of an unknown type. It reuses the text message layout and shows a
 * fixed unsupported-type string, coloured by sender. It is built with a null action listener.
 */
package app.message.item;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

/**
 * 未知消息类型
 */
public class UnsupportedMessageProvider extends MessageItemBase {


    public UnsupportedMessageProvider() {
        super(null);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo data) {
        helper.setText(R.id.nim_message_item_text_body, R.string.message_unsupported_type);
        helper.setTextColorRes(R.id.nim_message_item_text_body, data.isSelf() ? R.color.im_send_msg : R.color.im_receive_msg);
        super.convert(helper, data);
    }

    @Override
    public int getItemViewType() {
        return 4;
    }

    @Override
    protected boolean showBubble() {
        // Both display overrides return true, so this placeholder keeps the bubble and the avatars
        // shown.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_text;
    }

    @Override
    protected boolean showAvatars() {
        return true;
    }
}
