/*
 * Adapter for the detail page's number rows: each row shows its label string, its value and up to
 * four icons chosen by the row's tag. Child clicks on the four icons and long clicks on iv_tag2 go
 * to the fragment's listeners.
 */
package com.jaltalin.linkus.business.main.directory.contacts.detail;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.NumberItemModel;

import app.call.ConversationManager;
import app.call.LoginManager;

import java.util.List;

public class ContactsDetailNumberAdapter extends BaseQuickAdapter<NumberItemModel, BaseViewHolder> {
    
    ContactsDetailNumberAdapter(@Nullable List<NumberItemModel> data) {
        super(R.layout.item_contact_detail, data);
        addChildClickViewIds(
                R.id.iv_tag0,
                R.id.iv_tag1,
                R.id.iv_tag2,
                R.id.iv_tag3);
        addChildLongClickViewIds(R.id.iv_tag2);
    }
    
    @Override
    protected void convert(@NonNull BaseViewHolder vh, NumberItemModel item) {
        int tag = item.getTag();
        vh.setText(R.id.tv_tag, tag);
        vh.setText(R.id.tv_value, item.getNumber());
        // Fax rows keep only the call icon. The email row keeps only iv_tag2, drawn as an email
        // icon. All other rows show message and call icons, plus video and tag0 icons when their
        // conditions allow.
        if (tag == R.string.contacts_home_fax || tag == R.string.contacts_work_fax) {
            vh.setGone(R.id.iv_tag0, true);
            vh.setGone(R.id.iv_tag1, true);
            vh.setImageResource(R.id.iv_tag2, R.drawable.icon_call);
            vh.setGone(R.id.iv_tag3, true);
        } else if (tag == R.string.feedback_email) {
            vh.setGone(R.id.iv_tag0, true);
            vh.setGone(R.id.iv_tag1, true);
            vh.setImageResource(R.id.iv_tag2, R.drawable.icon_email);
            vh.setGone(R.id.iv_tag3, true);
        } else {
            vh.setVisible(R.id.iv_tag1, true);
            
            vh.setGone(R.id.iv_tag3, !LoginManager.getInstance().isVideoCallEnabled());
            vh.setImageResource(R.id.iv_tag3, R.mipmap.icon_cdr_video);
            vh.setGone(R.id.iv_tag1, false);
            vh.setImageResource(R.id.iv_tag1, R.drawable.icon_message);
            vh.setImageResource(R.id.iv_tag2, R.drawable.icon_call);
            
            // iv_tag0 is hidden when the conversation service is disconnected or the system flag
            // is set.
            vh.setGone(R.id.iv_tag0, !ConversationManager.getInstance().isConnected() || LoginManager.getInstance().isSystemFlagSet());
        }
        // The divider is hidden on the last row only.
        vh.setVisible(R.id.divider, getItemPosition(item) != getData().size() - 1);
    }
}
