package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Unread state of one conversation.
 */
public class UnreadVo implements Serializable {
    private int cnv_id;
    private int unread_msgs;
    private int is_muted;
    private int is_archived;

    public int getCnv_id() {
        return cnv_id;
    }

    public int getUnread_msgs() {
        return unread_msgs;
    }

    public int getIs_muted() {
        return is_muted;
    }

    public int getIs_archived() {
        return is_archived;
    }

    public void setCnv_id(int cnv_id) {
        this.cnv_id = cnv_id;
    }

    public void setUnread_msgs(int unread_msgs) {
        this.unread_msgs = unread_msgs;
    }

    public void setIs_muted(int is_muted) {
        this.is_muted = is_muted;
    }

    public void setIs_archived(int is_archived) {
        this.is_archived = is_archived;
    }

    @NonNull
    @Override
    public String toString() {
        return "UnreadVo{" +
                "cnv_id=" + cnv_id +
                ", unread_msgs=" + unread_msgs +
                ", is_muted=" + is_muted +
                ", is_archived=" + is_archived +
                '}';
    }
}
