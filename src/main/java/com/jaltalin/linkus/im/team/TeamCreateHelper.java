package com.jaltalin.linkus.im.team;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.im.common.ui.dialog.DialogMaker;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cloud.aioc.defaultdialer.R;
import log.Logger;

/**
 * Makes a team (group chat) of the user and picked IM accounts and opens its chat.
 */
public final class TeamCreateHelper {

    /** A team name made from member names holds at most this many names ... */
    private static final int MAX_NAMES = 10;
    /** ... and at most this many characters. */
    private static final int MAX_NAME_LENGTH = 63;

    private TeamCreateHelper() {
    }

    /**
     * Creates a team of the user and the accounts (the user's own account among them is
     * ignored), named after its members as "name1、name2、..." and marked as not named by a user.
     * On success the picker (activity) closes with RESULT_OK and the team's chat opens; on failure
     * a toast tells so and the picker stays.
     */
    public static void createAdvancedTeam(Activity activity, List<String> accounts) {
        String me = ImCache.getAccount();
        Set<String> members = new LinkedHashSet<>();
        for (String account : accounts) {
            if (!TextUtils.isEmpty(account) && !account.equals(me)) {
                members.add(account);
            }
        }
        if (members.isEmpty()) {
            return;
        }
        List<String> named = new ArrayList<>();
        if (!TextUtils.isEmpty(me)) {
            named.add(me);
        }
        named.addAll(members);
        String name = teamName(named);

        DialogMaker.showProgressDialog(activity, activity.getString(R.string.img_content_description), false);
        NIMSDK.getTeamService().createTeam(name, new ArrayList<>(members)).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                DialogMaker.dismissProgressDialog();
                Logger.info("TeamCreateHelper created team %s (%d members)", team.getId(), team.getMemberCount());
                markNameNotEdited(team.getId());
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                TeamImActivity.start(activity, team.getId(), SessionHelper.getTeamCustomization(), null, null);
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                Logger.info("TeamCreateHelper create team failed code=%d", code);
                ToastUtils.showToast(R.string.im_tip_create_team_fail);
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
                Logger.error(exception, "TeamCreateHelper create team");
                ToastUtils.showToast(R.string.im_tip_create_team_fail);
            }
        });
    }

    /** The first MAX_NAMES members' names joined by "、", cut to MAX_NAME_LENGTH characters. */
    private static String teamName(List<String> accounts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < accounts.size() && i < MAX_NAMES; i++) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(UserInfoHelper.getUserDisplayName(accounts.get(i)));
        }
        String name = sb.toString();
        return name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name;
    }

    /** The name was made from the members' names: it is made again when members are removed. */
    private static void markNameNotEdited(String teamId) {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Extension, "{\"" + TeamHelper.KEY_EDITED_NAME + "\":0}");
        NIMSDK.getTeamService().updateTeamFields(teamId, fields).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
                Logger.info("TeamCreateHelper mark name of %s failed code=%d", teamId, code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.error(exception, "TeamCreateHelper mark name");
            }
        });
    }
}
