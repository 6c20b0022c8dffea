/*
 * Draws each presence state as a card. The card, option icon and text colors switch to a
 * highlighted style when the row's presenceid equals its currentid, and the label and status icon
 * come from presenceid "0" to "4". The info line appears only when stateinfo is non-empty. The
 * option icon is registered for child clicks so the host can act on it.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.PresenceModel;

import java.util.List;
import java.util.Objects;

/**
 * S系列呼叫接续状态
 */
public class SSeriesPresenceAdapter extends BaseQuickAdapter<PresenceModel, BaseViewHolder> {

    SSeriesPresenceAdapter(List<PresenceModel> models) {
        super(R.layout.item_presence, models);
        // Registering ivOption makes taps on the option icon reach the host's child-click
        // listener.
        addChildClickViewIds(R.id.ivOption);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PresenceModel model) {
        String presenceid = model.getPresenceid();
        String currentid = model.getCurrentid();

        CardView cardView = holder.getView(R.id.cv_presence);
        String stateinfo = model.getStateinfo();
        // Empty or null stateinfo hides the info line with setGone, so it takes no space.
        if (TextUtils.isEmpty(stateinfo)) {
            holder.setGone(R.id.tvPresenceInfo, true);
        } else {
            holder.setText(R.id.tvPresenceInfo, stateinfo);
            holder.setGone(R.id.tvPresenceInfo, false);
        }
        // Objects.equals also treats two null ids as a match, which highlights the row.
        if (Objects.equals(presenceid, currentid)) {
            cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.blue_6));
            holder.setImageResource(R.id.ivOption, R.drawable.icon_more_selected);
            holder.setTextColorRes(R.id.tvDesc, R.color.text_presence_title);
            holder.setTextColorRes(R.id.tvPresenceInfo, R.color.text_presence_small_title);
        } else {
            cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.background_2));
            holder.setImageResource(R.id.ivOption, R.drawable.icon_more);
            holder.setTextColorRes(R.id.tvDesc, R.color.gray_9);
            holder.setTextColorRes(R.id.tvPresenceInfo, R.color.gray_5);
        }

        // Ids outside "0" to "4" match no case, so this method sets no label or status icon for
        // them.
        switch (presenceid) {
            case "0":
                holder.setText(R.id.tvDesc, R.string.presence_available);
                holder.setImageResource(R.id.ivTag, R.drawable.status_available);
                break;
            case "1":
                holder.setText(R.id.tvDesc, R.string.presence_away);
                holder.setImageResource(R.id.ivTag, R.drawable.status_away);
                break;
            case "2":
                holder.setText(R.id.tvDesc, R.string.presence_dnd);
                holder.setImageResource(R.id.ivTag, R.drawable.status_dnd);
                break;
            case "3":
                holder.setText(R.id.tvDesc, R.string.presence_lunch_break);
                holder.setImageResource(R.id.ivTag, R.drawable.status_lunch_break);
                break;
            case "4":
                holder.setText(R.id.tvDesc, R.string.presence_business_trip);
                holder.setImageResource(R.id.ivTag, R.drawable.status_on_trip);
                break;
        }


    }

}
