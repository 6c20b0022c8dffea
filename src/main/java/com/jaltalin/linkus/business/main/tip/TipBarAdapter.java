/*
 * Binds tip items to list rows. The constructor maps each item type to a layout. convert fills
 * normal rows with a text colour, background and message chosen by the item's tip type, then makes
 * the message scroll as a single-line marquee. Call-switch rows get their layout registered but
 * are not bound here.
 */
package com.jaltalin.linkus.business.main.tip;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.TipModel;

import java.util.List;

public class TipBarAdapter extends BaseMultiItemQuickAdapter<TipModel, BaseViewHolder> {
    public TipBarAdapter(List<TipModel> data) {
        super(data);

        // BaseMultiItemQuickAdapter picks each row's layout from the item's getItemType, so these
        // two registrations cover the normal and call-switch rows.
        addItemType(TipModel.TYPE_NORMAL, R.layout.item_tip_bar);
        addItemType(TipModel.TYPE_CALL_SWITCH, R.layout.item_tip_bar_call_swtich);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TipModel item) {
        if(item.getItemType() == TipModel.TYPE_NORMAL){
            // Tip types 0, 1, 2, 5 and 6 share the failed-connection background and differ only in
            // message. Type 3, the conference rejoin tip, gets its own background. Any other value
            // sets nothing, so the row keeps whatever its layout or a recycled holder last held.
            switch (item.getTipType()){
                case 0:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(), R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.nonetworktip_error);
                    break;
                case 1:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(), R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.connectiontip_reconnect);
                    break;
                case 2:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(), R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.im_tip_chat_stop);
                    break;
                case 3:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(), R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.exception_conference_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.conference_tip_rejoin);
                    break;
                case 6:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(), R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.im_tip_disaster_recovery);
                    break;
                case 5:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(), R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.message_tip_chat_stop);
                    break;
            }

            // Marquee text only scrolls when it is single-line, selected and focusable, so all of
            // these are set together. Without setSelected(true) a long message stays still and is
            // cut off.
            TextView tipContent = holder.getView(R.id.tv_tip_content);
            tipContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tipContent.setSingleLine(true);
            tipContent.setSelected(true);
            tipContent.setFocusable(true);
            tipContent.setFocusableInTouchMode(true);
        }
    }
}
