// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: team fields that TeamService.updateTeamFields changes.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name,
    Extension
}
