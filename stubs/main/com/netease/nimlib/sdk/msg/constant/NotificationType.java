// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: kind of a team notification message.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    KickMember,
    LeaveTeam,
    UpdateTeam
}
