package com.jaltalin.linkus.message;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;
import java.util.Objects;

/**
 * Rows of the recent conversations list: the peer's avatar with the channel's icon, name, time of
 * the last message and a preview of it, the unread count, a muted mark, and a failed mark when the
 * last message could not be sent. The list pages in more conversations at its end.
 */
public class RecentMessageListAdapter extends BaseQuickAdapter<ConversationVo, BaseViewHolder> implements LoadMoreModule {

    public RecentMessageListAdapter() {
        super(R.layout.item_recent_message);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ConversationVo item) {
        holder.setText(R.id.tv_nickname, item.getTo_user() != null ? item.getTo_user().getName() : "");
        holder.setText(R.id.tv_time, item.getDisplayTime());
        holder.setText(R.id.tv_last_msg, lastMessagePreview(item));

        AvatarImageView head = holder.getView(R.id.iv_head);
        if (item.getTo_user() != null) {
            // As in the forward list: the remote avatar only for Facebook peers that have one.
            if (Objects.equals(item.getType(), "facebook") && !TextUtils.isEmpty(item.getTo_user().getAvatar())) {
                head.loadAvatar(item.getTo_user().getAvatar());
            } else {
                head.loadPhoto(item.getTo_user().getPhotoPath());
            }
        }
        holder.setImageResource(R.id.iv_chat_channel, channelIcon(item.getType()));

        int unread = item.getUnReadCount();
        holder.setGone(R.id.tv_unread, unread <= 0);
        holder.setText(R.id.tv_unread, unread > 99 ? "99+" : String.valueOf(unread));

        holder.setGone(R.id.iv_muted, item.getIs_muted() != 1);
        holder.setGone(R.id.iv_send_failed, item.getDelivery_status() != 2 && item.getDelivery_status() != 3);
        holder.setGone(R.id.bottom_line, item.isLast());
    }

    private static int channelIcon(String type) {
        if (Objects.equals(type, "livechat")) {
            return R.mipmap.icon_chat_type_livechat;
        } else if (Objects.equals(type, "whatsapp")) {
            return R.mipmap.icon_chat_type_whatapp;
        } else if (Objects.equals(type, "facebook")) {
            return R.mipmap.icon_chat_type_facebook;
        }
        return R.mipmap.icon_chat_type_sms;
    }

    /**
     * The text of the last message; a message with only files shows what it carries, and a
     * session notice without text shows as a notice.
     */
    private String lastMessagePreview(ConversationVo item) {
        if (!TextUtils.isEmpty(item.getMsg_body())) {
            return item.getMsg_body();
        }
        if (item.getMsg_type() == 0) {
            List<FileVo> files = item.getFilesVoList();
            if (CollectionUtils.isNotEmpty(files)) {
                String type = files.get(0).getType();
                boolean image = !TextUtils.isEmpty(type) && type.contains("image");
                return getContext().getString(image ? R.string.message_last_image : R.string.message_last_file);
            }
            return "";
        }
        if (item.getMsg_type() == 4) {
            return getContext().getString(R.string.message_unsupported_type);
        }
        return getContext().getString(R.string.message_last_notice);
    }
}
