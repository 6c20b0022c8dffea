/*
 * Renders conversation search results, each an AlphaListItem whose data is a ConversationVo, and
 * opens the conversation when a row is clicked. convert fills one row: an optional section header,
 * the avatar, a channel icon chosen by conversation type, the name with the matched part in blue,
 * a one-line message preview, and either a divider or a trailing spacer. The name bounds and the
 * first and last section flags are read here but must be set beforehand, as ContactSearchHelper's
 * filter methods and markSections do.
 */
package com.jaltalin.linkus.business.main.directory;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.MessageActivity;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.Objects;

public class MessageSearchAdapter extends ChildClickAdapter<Object> {
    /**
     * When false, no row shows the catalog header, not even the first of a section.
     */
    private final boolean showCatalogHeader;

    public MessageSearchAdapter(boolean showCatalogHeader) {
        this.showCatalogHeader = showCatalogHeader;
    }

    @Override
    protected void onItemChildClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {

    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, Object o, int i) {
        if (o instanceof AlphaListItem) {
            // The item's data must be a ConversationVo or this cast throws; null data is ignored.
            ConversationVo conversationVo = (ConversationVo) ((AlphaListItem) o).getData();
            if (conversationVo != null) {
                MessageActivity.start(getContext(), conversationVo);
            }
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        AlphaListItem alphaListItem = (AlphaListItem) o;
        LinearLayout alpha_list_catalog_container = baseViewHolder.getView(R.id.alpha_list_catalog_container);
        TextView alphalist_catalog_tv = baseViewHolder.getView(R.id.alphalist_catalog_tv);
        // The catalog text gets half of its original left padding, and its vertical and right
        // padding are set to zero.
        ViewUtils.halveCatalogPadding(alphalist_catalog_tv);
        // The header text is always the fixed message title, whatever the item's section.
        if (showCatalogHeader && alphaListItem.isFirstInSection()) {
            alpha_list_catalog_container.setVisibility(View.VISIBLE);
            alphalist_catalog_tv.setText(R.string.chat_message_title);
        } else {
            alpha_list_catalog_container.setVisibility(View.GONE);
        }
        ConversationVo conversationVo = (ConversationVo) alphaListItem.getData();
        // iv_photo
        AvatarImageView iv_photo = baseViewHolder.getView(R.id.iv_photo);
        // Only facebook conversations with a non-empty avatar URL load from the URL; all others
        // use the local photo path, and getTo_user() must be non-null in both cases.
        if (Objects.equals(conversationVo.getType(), "facebook") && !TextUtils.isEmpty(conversationVo.getTo_user().getAvatar())) {
            iv_photo.setAvatarUrl(conversationVo.getTo_user().getAvatar());
        } else {
            iv_photo.setPhotoPath(conversationVo.getTo_user().getPhotoPath());
        }
        // iv_chat_channel
        switch (conversationVo.getType()) {
            case "facebook":
                baseViewHolder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_facebook);
                break;
            case "livechat":
                baseViewHolder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_livechat);
                break;
            case "whatsapp":
                baseViewHolder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_whatapp);
                break;
            // Any type other than the three named ones gets the SMS icon.
            default:
                baseViewHolder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_sms);
                break;
        }

        ForegroundColorSpan blue = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue));
        String str = alphaListItem.getName();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        //控制alphaListItem.getNameEnd()必须<=str.length(),若>str.length()就等于str.length().

        int mEnd = alphaListItem.getNameEnd();
        if (mEnd > str.length()) {
            mEnd = str.length();
        }
        // No span is set when the start is -1 or the end lies before the start. Example: name
        // "Ann" with bounds 1 and 5 has its end clamped to 3, so "nn" turns blue.
        if (alphaListItem.getNameStart() > -1 && alphaListItem.getNameEnd() >= alphaListItem.getNameStart()) {
            spannableStringBuilder.setSpan(blue, alphaListItem.getNameStart(), mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        baseViewHolder.setText(R.id.tv_nickname, spannableStringBuilder);

        // tv_message
        StringBuilder messageInfo = new StringBuilder(conversationVo.getMsg_body());
        if (conversationVo.getMsg_type() == 0) {
            if (CollectionUtils.isNotEmpty(conversationVo.getFilesVoList())) {
                for (FileVo fileBean : conversationVo.getFilesVoList()) {
                    String type = fileBean.getType();
                    // Image types other than image/gif count as photos, video types as videos, and
                    // everything else, gif and missing types included, as documents. Example: body
                    // "hi" with an image/png and an application/pdf file gives "hi", then the
                    // photo label and the document label, each in brackets.
                    if (!TextUtils.isEmpty(type) && type.contains("image") && !type.equals("image/gif")) {
                        messageInfo.append("[");
                        messageInfo.append(getContext().getString(R.string.im_photo));
                        messageInfo.append("]");
                    } else if (!TextUtils.isEmpty(type) && type.contains("video")) {
                        messageInfo.append("[");
                        messageInfo.append(getContext().getString(R.string.im_video));
                        messageInfo.append("]");
                    } else {
                        messageInfo.append("[");
                        messageInfo.append(getContext().getString(R.string.im_document));
                        messageInfo.append("]");
                    }
                }
            }
        } else if (conversationVo.getMsg_type() == 4) {
            messageInfo = new StringBuilder(getContext().getString(R.string.message_unsupported_type));
        } else {
            switch (conversationVo.getMsg_type()) {
                case 1:
                    // Types 1, 5, 6 and 8 parse getParam() as JSON and read its "from" and "to"
                    // keys; type 8 also reads "duration".
                    JSONObject param = JSON.parseObject(conversationVo.getParam());
                    String from = param.getString("from");
                    String to = param.getString("to");
                    messageInfo = new StringBuilder(getContext().getString(R.string.message_transfer, from, to));
                    break;
                case 2:
                    messageInfo = new StringBuilder(getContext().getString(R.string.message_dealt_with_tip));
                    break;
                case 3:
                    messageInfo = new StringBuilder(getContext().getString(R.string.message_auto_dealt_with_tip));
                    break;
                case 5:
                    JSONObject param5 = JSON.parseObject(conversationVo.getParam());
                    String from51 = param5.getString("from");
                    String to51 = param5.getString("to");
                    // The pick-up notice receives to before from, the reverse of the other
                    // notices.
                    messageInfo = new StringBuilder(getContext().getString(R.string.message_pickUp_queue, to51, from51));
                    break;
                case 6:
                    JSONObject param6 = JSON.parseObject(conversationVo.getParam());
                    String from6 = param6.getString("from");
                    String to6 = param6.getString("to");
                    messageInfo = new StringBuilder(getContext().getString(R.string.message_transfer_queue, from6, to6));
                    break;
                case 7:
                    messageInfo = new StringBuilder(getContext().getString(R.string.message_dealt_with_by_visitor_tip));
                    break;
                case 8:
                    JSONObject param8 = JSON.parseObject(conversationVo.getParam());
                    String from8 = param8.getString("from");
                    String to8 = param8.getString("to");
                    String duration = param8.getString("duration");
                    messageInfo = new StringBuilder(getContext().getString(R.string.message_call_tip, from8, to8, duration));
                    break;
            }
        }
        baseViewHolder.setText(R.id.tv_message, messageInfo.toString());
        View lineDivider = baseViewHolder.getView(R.id.line_divider);
        // The last row of a section hides its divider with INVISIBLE, which keeps its space, and
        // shows the spacer unless isSpaceHidden is true. Every other row drops the spacer and
        // shows the divider.
        if (alphaListItem.isLastInSection()) {
            baseViewHolder.setGone(R.id.space_empty, alphaListItem.isSpaceHidden());
            lineDivider.setVisibility(View.INVISIBLE);
        } else {
            baseViewHolder.setGone(R.id.space_empty, true);
            lineDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType() {
        return 17;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_message_search;
    }
}
