package com.jaltalin.linkus.im.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.widget.AvatarImageView;
import com.netease.nimlib.sdk.team.model.Team;

import app.manager.AppManager;
import cloud.aioc.defaultdialer.R;

/**
 * The round head image of the IM screens: the photo of the extension behind an IM account, or the
 * group image of a team.
 */
public class HeadImageView extends AvatarImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the photo of the extension behind the IM account; an account of no extension of this
     * PBX shows the initial of its name.
     */
    public void loadBuddyAvatar(String account) {
        loadAvatar(AppManager.extensionPhotoJson(ImCache.getExtensionModelByP2P(account)));
    }

    /** Shows the group image (teams have no photo of their own); also for an unknown (null) team. */
    public void loadTeamIconByTeam(Team team) {
        Glide.with(getContext().getApplicationContext()).clear(this);
        setImageResource(R.drawable.nim_avatar_group);
        setContentDescription(team != null ? team.getName() : null);
    }
}
