package com.jaltalin.linkus.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A conference room: its PBX id, name, owner and members.
 */
public class ConferenceModel implements Serializable {

    /** Id under which the room is kept. */
    private long id;
    /** Id of the room on the PBX. */
    private String conferenceId;
    private String name;
    /** Extension that owns the room. */
    private String admin;
    /** When the room was last used: epoch ms as text, or text to show as is. */
    private String updateTime;
    /** 1 while this extension is in the room. */
    private int inMeeting;
    private List<ConferenceMemberModel> memberList = new ArrayList<>();
    /** Start of the part of the name a search matched; -1 for none. */
    private int highlightedNameStart = -1;
    /** End of the part of the name a search matched; -1 for none. */
    private int highlightedNameEnd = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getInMeeting() {
        return inMeeting;
    }

    public void setInMeeting(int inMeeting) {
        this.inMeeting = inMeeting;
    }

    public List<ConferenceMemberModel> getMemberList() {
        return memberList;
    }

    public int getHighlightedNameStart() {
        return highlightedNameStart;
    }

    public void setHighlightedNameStart(int highlightedNameStart) {
        this.highlightedNameStart = highlightedNameStart;
    }

    public int getHighlightedNameEnd() {
        return highlightedNameEnd;
    }

    public void setHighlightedNameEnd(int highlightedNameEnd) {
        this.highlightedNameEnd = highlightedNameEnd;
    }

    /**
     * Adds the selected contact as a member of the given type, unless its number is already a
     * member.
     */
    public void addMember(int type, SelectedModel item) {
        if (item == null || TextUtils.isEmpty(item.getNumber())) {
            return;
        }
        for (ConferenceMemberModel member : memberList) {
            if (item.getNumber().equals(member.getNumber())) {
                return;
            }
        }
        memberList.add(new ConferenceMemberModel(type, item.getNumber(), item.getName()));
    }

    @NonNull
    @Override
    public String toString() {
        return "ConferenceModel{id=" + id + ", conferenceId='" + conferenceId + "', name='" + name + "', admin='"
                + admin + "', updateTime='" + updateTime + "', memberList=" + memberList + "}";
    }
}
