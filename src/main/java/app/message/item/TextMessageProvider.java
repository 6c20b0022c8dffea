/*
 * Shows a plain text message: the body goes into the text view, coloured by whether the current
 * user sent it, and then the base binding runs.
 */
package app.message.item;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

public class TextMessageProvider extends MessageItemBase {

    public TextMessageProvider(MessageActionListener actionListener) {
        super(actionListener);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo data) {
        helper.setText(R.id.nim_message_item_text_body, data.getMsgsVo().getMsg_body());
        helper.setTextColorRes(R.id.nim_message_item_text_body, data.isSelf() ? R.color.im_send_msg : R.color.im_receive_msg);
        super.convert(helper, data);
    }

    @Override
    protected boolean isCompactBubble(){
        // Returns true so the base class applies its compact bubble handling to text messages.
        return true;
    }

    @Override
    public int getItemViewType() {
        // This provider's item type constant; the unsupported-type provider shares this layout but
        // returns 4.
        return 10;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_text;
    }
}
