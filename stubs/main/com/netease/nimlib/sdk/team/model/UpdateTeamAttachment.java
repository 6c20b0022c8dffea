// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: team notification that team fields changed, with their new values.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateTeamAttachment extends NotificationAttachment {
    private final LinkedHashMap<TeamFieldEnum, Object> updatedFields;

    public UpdateTeamAttachment(Map<TeamFieldEnum, ?> fields) {
        super(NotificationType.UpdateTeam);
        this.updatedFields = new LinkedHashMap<>(fields);
    }

    public Map<TeamFieldEnum, Object> getUpdatedFields() {
        return updatedFields;
    }
}
