// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: creates and changes in-memory teams; each change is sent to the members as a team notification message.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface TeamService {
    /** A new team created by the current account, with it and the given accounts as members. */
    InvocationFuture<Team> createTeam(String name, List<String> members);

    /** Removes members (creator only); the members are told by a KickMember notification first. */
    InvocationFuture<Void> removeMembers(String teamId, List<String> accounts);

    InvocationFuture<Void> removeMember(String teamId, String account);

    /** The current account leaves the team (not its creator); members get a LeaveTeam notification. */
    InvocationFuture<Void> quitTeam(String teamId);

    /** Changes fields (any member); members get an UpdateTeam notification with the new values. */
    InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields);

    /** The team, or null. */
    Team queryTeamBlock(String teamId);

    /** Teams the current account is a member of. */
    List<Team> queryTeamListBlock();

    /** Member accounts of the team (empty for an unknown team). */
    List<String> queryMemberAccountsBlock(String teamId);
}
