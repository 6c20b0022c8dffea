// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the stored form of a team and its members.
package com.netease.nimlib;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.LinkedHashSet;
import java.util.Set;

final class TeamImpl implements Team {
    private final String id;
    private final String creator;
    String name;
    String extension;
    final Set<String> members = new LinkedHashSet<>();

    TeamImpl(String id, String name, String creator) {
        this.id = id;
        this.name = name;
        this.creator = creator;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public int getMemberCount() {
        synchronized (ImStore.LOCK) {
            return members.size();
        }
    }
}
