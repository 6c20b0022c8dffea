package com.jaltalin.linkus.business.conference.detail;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;
import java.util.Map;

import app.extension.sync.ExtensionManager;
import app.manager.AppManager;

/**
 * Members of a conference room: avatar, name and number. In a running conference (states given)
 * each row shows the member's state; in the room editor the action icon removes a member, except
 * the owner's own row.
 */
public class ConferenceMemberAdapter extends BaseQuickAdapter<ConferenceMemberModel, BaseViewHolder> {
    /** A member's state by number, as the PBX reports it; null while the room is edited. */
    private final Map<String, Integer> states;

    public ConferenceMemberAdapter(@Nullable List<ConferenceMemberModel> data, @Nullable Map<String, Integer> states) {
        super(R.layout.item_conference_member, data);
        this.states = states;
        if (states == null) {
            addChildClickViewIds(R.id.iv_action);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ConferenceMemberModel member) {
        AvatarImageView photo = holder.getView(R.id.iv_photo);
        photo.setAvatar(AppManager.photoJsonByNumber(member.getNumber()));
        String name = TextUtils.isEmpty(member.getName()) ? member.getNumber() : member.getName();
        holder.setText(R.id.tv_name, name);
        holder.setText(R.id.tv_number, member.getNumber());
        holder.setGone(R.id.tv_number, TextUtils.equals(name, member.getNumber()));

        boolean self = TextUtils.equals(member.getNumber(), ExtensionManager.getInstance().getExtensionNumber());
        if (states == null) {
            holder.setGone(R.id.tv_status, true);
            holder.setGone(R.id.iv_action, self);
        } else {
            holder.setGone(R.id.iv_action, true);
            Integer state = states.get(member.getNumber());
            holder.setGone(R.id.tv_status, state == null);
            if (state != null) {
                holder.setText(R.id.tv_status, stateText(state));
                holder.setTextColorRes(R.id.tv_status, state == 1 || state == 3 || state == 4 ? R.color.blue : R.color.gray_5);
            }
        }
    }

    /** 0 ringing, 1 joined, 2 left, 3 muted, 4 unmuted (in the room), 5 missed, 6 dropped. */
    private static int stateText(int state) {
        switch (state) {
            case 0:
                return R.string.conference_member_ringing;
            case 1:
            case 4:
                return R.string.conference_member_joined;
            case 3:
                return R.string.conference_member_muted;
            case 5:
                return R.string.conference_member_missed;
            case 6:
                return R.string.conference_member_dropped;
            default:
                return R.string.conference_member_left;
        }
    }
}
