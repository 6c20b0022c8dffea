/*
 * Binds each party of a multiparty call into a list row showing avatar, name, optional number,
 * mute state, a remove icon and a call-quality icon. The mute, remove and quality views are
 * registered for child clicks so the host list can react to taps on them. setActiveCall stores the
 * call id and quality level that later calls to convert use to pick the quality icon.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import androidx.annotation.NonNull;

import app.callnumber.CallNumberHelper;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.Objects;

public class MultipartyCallsAdapter extends BaseQuickAdapter<InCallModel, BaseViewHolder> {

    /**
     * Stays false until setActiveCall runs, so until then every row keeps the default quality
     * icon.
     */
    boolean active;
    int callId;
    int quality;

    public MultipartyCallsAdapter() {
        super(R.layout.item_multi_party_call_manager);
        addChildClickViewIds(R.id.ivMute, R.id.ivRemove,R.id.ivQuailty);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, InCallModel inCallModel) {
        AvatarImageView ivAvatar = baseViewHolder.getView(R.id.ivAvatar);
        final String callName = inCallModel.getCallName();
        final String callNumber = inCallModel.getCallNumber();
        ivAvatar.setAvatar(CallNumberHelper.getInstance().getPhotoUrl2(inCallModel.getObject()));
        // The number line is hidden when it would repeat the name, e.g. name and number both
        // "1001"; Objects.equals also treats two nulls as equal, so that case hides it too.
        baseViewHolder.setGone(R.id.tvNumber, Objects.equals(callName, callNumber));
        baseViewHolder.setText(R.id.tvName, callName);
        baseViewHolder.setText(R.id.tvNumber, callNumber);
        baseViewHolder.setImageResource(R.id.ivMute, inCallModel.isMute() ? R.mipmap.icon_mute_small : R.mipmap.icon_unmute_small);
        baseViewHolder.setImageResource(R.id.ivRemove, R.mipmap.icon_call_remove);
        // Only the row whose call id matches the active call gets a level icon. Other rows, and
        // quality values outside 1 to 5, keep the default quality icon.
        baseViewHolder.setImageResource(R.id.ivQuailty, R.drawable.ext_ic_call_quality);
        if(active&&callId==inCallModel.getCallId()){
            // Level 5 maps to good, 4 or 3 to poor, and 2 or 1 to bad; e.g. setActiveCall(7, 3)
            // gives the row with call id 7 the poor icon.
            switch (quality){
                case 5:
                    // 信号很强
                    baseViewHolder.setImageResource(R.id.ivQuailty,R.mipmap.icon_quality_good);
                    break;
                case 4:
                case 3:
                    // 信号一般
                    baseViewHolder.setImageResource(R.id.ivQuailty, R.mipmap.icon_quality_poor);
                    break;
                case 2:
                case 1:
                    // 信号很差
                    baseViewHolder.setImageResource(R.id.ivQuailty, R.mipmap.icon_quality_bad);
                    break;
            }
        }
    }

    /**
     * Nothing is redrawn here; rows show the new values only when convert runs for them again,
     * e.g. after the adapter is notified.
     */
    public void setActiveCall(int callId,int quality){
        this.active =true;
        this.callId =callId;
        this.quality =quality;
    }
}
