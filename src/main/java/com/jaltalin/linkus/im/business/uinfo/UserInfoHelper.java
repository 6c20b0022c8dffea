package com.jaltalin.linkus.im.business.uinfo;

import android.text.TextUtils;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.model.ExtensionModel;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * The names the IM screens show for accounts and sessions.
 */
public final class UserInfoHelper {

    private UserInfoHelper() {
    }

    /**
     * The title of a session: the team's name for a team session, else the name of the contact
     * behind the account.
     */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            return TeamHelper.getTeamName(id);
        }
        return getUserDisplayName(id);
    }

    /**
     * The name of the extension behind the IM account; its number when it has no name, and the
     * account itself for an account of no extension of this PBX.
     */
    public static String getUserDisplayName(String account) {
        ExtensionModel extension = ImCache.getExtensionModelByP2P(account);
        if (extension != null) {
            if (!TextUtils.isEmpty(extension.getName()) && !TextUtils.isEmpty(extension.getName().trim())) {
                return extension.getName();
            }
            if (!TextUtils.isEmpty(extension.getExtension())) {
                return extension.getExtension();
            }
        }
        return account == null ? "" : account;
    }
}
