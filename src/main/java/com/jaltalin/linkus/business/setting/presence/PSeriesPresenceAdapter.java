/*
 * Renders presence choices as a list with two row types: normal rows show one presence status, and
 * a temporary row offers a temporary status change. A normal row is highlighted when its status
 * equals currentStatus, or the PresenceManager presence id when currentStatus is null. The
 * highlighted row also shows a temporary end time when temporaryDuration is non-zero. Both values
 * are set through package-private setters, and taps on the ivOption icon are reported as child
 * clicks.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.model.PSeriesPresenceModel;

import log.Logger;

import permission.PermissionManager;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class PSeriesPresenceAdapter extends BaseMultiItemQuickAdapter<PSeriesPresenceModel, BaseViewHolder> {

    /**
     * Zero means no temporary status; any other value is multiplied by 1000 and shown as the end
     * time on the highlighted row.
     */
    private int temporaryDuration = 0;

    /**
     * Null until setCurrentStatus is called; the setters do not refresh the list, so new values
     * only appear when rows are bound again.
     */
    private String currentStatus;

    PSeriesPresenceAdapter(@Nullable List<PSeriesPresenceModel> data) {
        super(data);
        addItemType(PSeriesPresenceModel.TYPE_PRESENCE_NORMAL, R.layout.item_presence);
        addItemType(PSeriesPresenceModel.TYPE_PRESENCE_TEMPORARY, R.layout.item_presence_temporary);
        // Registers ivOption so its clicks reach the child click listener rather than the row
        // click.
        addChildClickViewIds(R.id.ivOption);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder holder, PSeriesPresenceModel item) {
        switch (item.getItemType()) {
            case PSeriesPresenceModel
                    .TYPE_PRESENCE_NORMAL:
                CardView cvPresence = holder.getView(R.id.cv_presence);
                String status = item.getStatus();
                String presenceId = PresenceManager.getInstance().getPresenceId();
                // Fall back to the current presence when no status was set
                String activeStatus = currentStatus;
                if(activeStatus == null){
                    activeStatus = presenceId;
                }

                String information = item.getInformation();

                Logger.info("PSeriesPresenceAdapter presenceId = %s， status = %s， currentStatus = %s, information=%s", presenceId, status, currentStatus,information);
                // Empty information hides the info line instead of showing blank text.
                if(TextUtils.isEmpty(information)){
                    holder.setGone(R.id.tvPresenceInfo,true);
                }else {
                    holder.setText(R.id.tvPresenceInfo, information);
                    holder.setGone(R.id.tvPresenceInfo, false);
                }
                if (Objects.equals(status, activeStatus)) {
                    cvPresence.setCardBackgroundColor(getContext().getResources().getColor(R.color.blue_6));
                    holder.setImageResource(R.id.ivOption, R.drawable.icon_more_selected);
                    holder.setTextColorRes(R.id.tvDesc, R.color.text_presence_title);
                    holder.setTextColorRes(R.id.tvPresenceInfo, R.color.text_presence_small_title);
                    // Temporarily change status
                    long duration = temporaryDuration * 1000L;
                    if (temporaryDuration != 0) {
                        holder.setGone(R.id.tvTemporaryDesc, false);
                        Date until = new Date(duration);
                        holder.setText(R.id.tvTemporaryDesc, getContext().getString(R.string.settings_presence_temporary_until, TimeUtil.getStringTime(until)));
                        // While a temporary status is shown, the current extension's presence info
                        // replaces the item's own information, and the line is hidden when that
                        // info is empty.
                        String presenceInfo = ExtensionManager.getInstance().getCurrentExtension().getPresenceInfo();
                        if(!TextUtils.isEmpty(presenceInfo)){
                            holder.setText(R.id.tvPresenceInfo, presenceInfo);
                            holder.setGone(R.id.tvPresenceInfo, false);
                        }else {
                            holder.setGone(R.id.tvPresenceInfo, true);
                        }
                        } else {
                            holder.setGone(R.id.tvTemporaryDesc, true);
                        }
                    } else {
                        // Unselected rows get the plain colors and never show the temporary end
                        // time.
                        cvPresence.setCardBackgroundColor(getContext().getResources().getColor(R.color.background_2));
                        holder.setImageResource(R.id.ivOption, R.drawable.icon_more);
                        holder.setTextColorRes(R.id.tvDesc, R.color.gray_9);
                        holder.setTextColorRes(R.id.tvPresenceInfo, R.color.gray_5);
                        holder.setGone(R.id.tvTemporaryDesc, true);

                    }
                // status is switched on directly, so every normal item needs a non-null status;
                // values outside these six cases set no label or icon.
                switch (status) {
                    case "available":
                        holder.setText(R.id.tvDesc, R.string.presence_available);
                        holder.setImageResource(R.id.ivTag, R.drawable.status_available);
                        break;
                    case "do_not_disturb":
                        holder.setText(R.id.tvDesc, R.string.presence_dnd);
                        holder.setImageResource(R.id.ivTag, R.drawable.status_dnd);
                        break;
                    case "away":
                        holder.setText(R.id.tvDesc, R.string.presence_away);
                        holder.setImageResource(R.id.ivTag, R.drawable.status_away);
                        break;
                    case "launch":
                        holder.setText(R.id.tvDesc, R.string.presence_lunch_break);
                        holder.setImageResource(R.id.ivTag, R.drawable.status_lunch_break);
                        break;
                    case "off_work":
                        holder.setText(R.id.tvDesc, R.string.settings_presence_off_work);
                        holder.setImageResource(R.id.ivTag, R.drawable.status_off_work);
                        break;
                    case "business_trip":
                        holder.setText(R.id.tvDesc, R.string.presence_business_trip);
                        holder.setImageResource(R.id.ivTag, R.drawable.status_on_trip);
                }
                break;
            case PSeriesPresenceModel
                    .TYPE_PRESENCE_TEMPORARY:
                holder.setVisible(R.id.iv_arrow, PermissionManager.getInstance().hasPermission(9));
                break;
        }
    }

    void setTemporaryDuration(int duration) {
        temporaryDuration = duration;
    }

    int getTemporaryDuration() {
        return temporaryDuration;
    }
    void setCurrentStatus(String status) {
        currentStatus = status;
    }
}
