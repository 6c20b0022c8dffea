/*
 * Binds search hits, each wrapping a conversation, into the same row layout as the conversation
 * list, and colors the matched part of the name and of the number. The match bounds come from the
 * item's start and end offsets: an end past the text is clamped, and a start of -1 means no
 * highlight.
 */
package com.jaltalin.linkus.message.forward;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.widget.AvatarImageView;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class ForwardMessageSearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> implements LoadMoreModule {
    public ForwardMessageSearchAdapter() {
        super(R.layout.item_forward_message_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        // The cast assumes each item's conversation is a ConversationVo.
        ConversationVo conversationVo = (ConversationVo) item.getConversation();
        AvatarImageView avatarImageView = holder.getView(R.id.iv_head);
        // Unlike the list adapter, search rows always load the photo path, never the avatar URL.
        avatarImageView.loadPhoto(conversationVo.getTo_user().getPhotoPath());
        holder.setGone(R.id.bottom_line,conversationVo.isLast());
        switch (conversationVo.getType()){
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
        // The same span object is attached to both the name builder and the number builder.
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue));
        String name = item.getName();
        SpannableStringBuilder nameSpan = new SpannableStringBuilder(name);
        // Example: with a 5-character name and an end of 8, the end is clamped to 5, so offsets 2
        // to 8 highlight characters 2 to 4.
        int endIndex = item.getNameEnd();
        if (endIndex >name.length()){
            endIndex = name.length();
        }

        // This guard tests the raw end, not the clamped one. A start of -1, or an end before the
        // start, skips the span.
        if (item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart()) {
            nameSpan.setSpan(highlightSpan, item.getNameStart(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.tv_nickname, nameSpan);

        SpannableStringBuilder numberSpan = new SpannableStringBuilder(item.getNumber());
        // Same clamp as for the name, written with Math.min; here the clamped end is the one
        // compared with the start.
        int numberEnd = Math.min(item.getNumberEnd(), numberSpan.length());
        if (item.getNumberStart() > -1 && numberEnd >= item.getNumberStart()) {
            numberSpan.setSpan(highlightSpan, item.getNumberStart(), numberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.tv_number, numberSpan);
    }
}
