// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: team notification that the sender left the team.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

public class LeaveTeamAttachment extends NotificationAttachment {
    public LeaveTeamAttachment() {
        super(NotificationType.LeaveTeam);
    }
}
