package com.jaltalin.linkus.im.business.team.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;

import cloud.aioc.defaultdialer.R;
import log.Logger;

/**
 * Team (group chat) helpers: a team's name, whether a user gave it that name, and the options of
 * the contact picker that creates a team.
 * <p>
 * A team's extension field is JSON; its "isEditedName" is 1 when a user named the team, 0 when the
 * name was made from the members' names (then it is made again when the members change).
 */
public final class TeamHelper {

    /** Key of the team extension field telling whether a user named the team. */
    public static final String KEY_EDITED_NAME = "isEditedName";

    private TeamHelper() {
    }

    /** The team's name; its id when the team is unknown or has no name. */
    public static String getTeamName(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null || TextUtils.isEmpty(team.getName())) {
            return teamId == null ? "" : teamId;
        }
        return team.getName();
    }

    /** Whether a user named the team (extension field "isEditedName" is 1). */
    public static boolean isEditedName(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null || TextUtils.isEmpty(team.getExtension())) {
            return false;
        }
        try {
            JSONObject extension = JSON.parseObject(team.getExtension());
            return extension != null && extension.getIntValue(KEY_EDITED_NAME) == 1;
        } catch (RuntimeException e) {
            Logger.warn("TeamHelper isEditedName: bad extension of team %s", teamId);
            return false;
        }
    }

    /**
     * The options of the contact picker that makes a team: several contacts, the given accounts
     * already selected (they are part of the team and cannot be unselected), at most teamCapacity
     * members in all.
     */
    public static ImContactsActivity.Option getCreateContactSelectOption_(ArrayList<String> memberAccounts, int teamCapacity) {
        ImContactsActivity.Option option = new ImContactsActivity.Option();
        option.type = ImContactsActivity.ContactSelectType.BUDDY;
        option.title = ImCache.getContext().getString(R.string.im_contact_select);
        option.multi = true;
        option.alreadySelectedAccounts = memberAccounts;
        option.maxSelectNum = teamCapacity;
        option.maxSelectedTip = ImCache.getContext().getString(R.string.im_tip_member_limit);
        return option;
    }
}
