// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: a chat team (group) kept in memory.
package com.netease.nimlib.sdk.team.model;

public interface Team {
    String getId();

    String getName();

    /** Account that created the team; only it may remove members. */
    String getCreator();

    /** The team's extension field (free text, e.g. JSON). */
    String getExtension();

    int getMemberCount();
}
