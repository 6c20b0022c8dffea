package com.jaltalin.linkus.im.business.session.helper;

import android.text.TextUtils;

import java.util.List;

/**
 * Texts of team notification messages (members removed, left, team changed).
 */
public final class TeamNotificationHelper {

    private TeamNotificationHelper() {
    }

    /**
     * The accounts of the members a notification names, joined by ","; fromAccount (the one who
     * did it) is left out. One member gives just its account; none gives "".
     */
    public static String buildMemberListAccount(List<String> members, String fromAccount) {
        StringBuilder sb = new StringBuilder();
        if (members != null) {
            for (String account : members) {
                if (TextUtils.isEmpty(account) || account.equals(fromAccount)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(account);
            }
        }
        return sb.toString();
    }
}
