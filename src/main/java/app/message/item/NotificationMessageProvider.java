/*
 * Draws system notices in the message list as a single label. convert starts from the message body
 * and, for the msg_type codes it handles, replaces the body with a localized string. The
 * placeholders in that string are filled from the JSON in the message's param field. Any other
 * type shows the raw body unchanged.
 */
package app.message.item;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

public class NotificationMessageProvider extends MessageItemBase {

    public NotificationMessageProvider(MessageActionListener actionListener) {
        super(actionListener);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo data) {
        // Types 1, 5, 6 and 8 read "from" and "to" out of the param JSON, and type 8 also reads
        // "duration". Types 2, 3 and 7 use fixed strings with no arguments.
        int type = data.getMsgsVo().getMsg_type();
        String label = data.getMsgsVo().getMsg_body();

        switch (type) {
            case 1: // 转接
                JSONObject jsonObjectTransfer = JSON.parseObject(data.getMsgsVo().getParam());
                String src = jsonObjectTransfer.getString("from");
                String dst = jsonObjectTransfer.getString("to");
                label = getContext().getString(R.string.message_transfer,
                        src,
                        dst);
                break;
            case 7: // 访客端发起挂断
                label = getContext().getString(R.string.message_dealt_with_by_visitor_tip);
                break;

            case 2: // 会话结束
                label = getContext().getString(R.string.message_dealt_with_tip);
                break;

            case 3: // 自动结束会话
                label = getContext().getString(R.string.message_auto_dealt_with_tip);
                break;

            case 5: // 接续
                JSONObject jsonObjectPickup = JSON.parseObject(data.getMsgsVo().getParam());
                String srcPickup = jsonObjectPickup.getString("from");
                String dstPickup = jsonObjectPickup.getString("to");
                // Type 5 passes "to" before "from", the reverse of types 1 and 6, so the first
                // placeholder of message_pickUp_queue receives the destination.
                label = getContext().getString(R.string.message_pickUp_queue,
                        dstPickup,
                        srcPickup);
                break;
            case 6:
                JSONObject jsonObject = JSON.parseObject(data.getMsgsVo().getParam());
                String srcQueueTransfer = jsonObject.getString("from");
                String dstQueueTransfer = jsonObject.getString("to");
                label = getContext().getString(R.string.message_transfer_queue,
                        srcQueueTransfer,
                        dstQueueTransfer);
                break;
            case 8:
                JSONObject callJob = JSON.parseObject(data.getMsgsVo().getParam());
                String callSrc = callJob.getString("from");
                String callDst = callJob.getString("to");
                String callDuration = callJob.getString("duration");
                label = getContext().getString(R.string.message_call_tip, callSrc, callDst, callDuration);
                break;
        }

        // The label is set before super.convert runs, for every type including those left as the
        // raw body.
        helper.setText(R.id.message_item_notification_label, label);
        super.convert(helper, data);
    }

    @Override
    public int getItemViewType() {
        return 100;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_notification;
    }
}
