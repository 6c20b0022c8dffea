/*
 * Binds each conversation row with the other party's name, number and avatar. It hides the bottom
 * divider on the row flagged last and picks a channel icon from the conversation's type string.
 */
package com.jaltalin.linkus.message.forward;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.Objects;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class ForwardMessageListAdapter extends BaseQuickAdapter<ConversationVo, BaseViewHolder> implements LoadMoreModule {

    public ForwardMessageListAdapter() {
        super(R.layout.item_forward_message_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ConversationVo item) {
        holder.setText(R.id.tv_nickname, item.getTo_user().getName());
        holder.setText(R.id.tv_number, item.getTo_user().getUser_no());
        AvatarImageView iv_head = holder.getView(R.id.iv_head);
        // setGone with true hides the divider, so only the final row lacks one.
        holder.setGone(R.id.bottom_line, item.isLast());
        // The avatar URL is used only for this one type and only when it is non-empty; every other
        // case falls back to the stored photo path.
        if (Objects.equals(item.getType(), "facebook") && !TextUtils.isEmpty(item.getTo_user().getAvatar())) {
            iv_head.loadAvatar(item.getTo_user().getAvatar());
        } else {
            iv_head.loadPhoto(item.getTo_user().getPhotoPath());
        }
        // Any type other than the three named ones, including unknown strings, gets the sms icon.
        switch (item.getType()) {
            case "livechat":
                holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_livechat);
                break;
            case "whatsapp":
                holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_whatapp);
                break;
            case "facebook":
                holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_facebook);
                break;
            default:
                holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_sms);
                break;
        }

    }
}
