/*
 * Carries a change in the unread missed call count: the total over both types and the count of the
 * one type named in call_log_type. Being Serializable, it can be put in an Intent extra or a
 * Bundle. It has no logic beyond getters and setters.
 */
package com.jaltalin.linkus.business.calllog.online.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Notice that the unread missed call count changed.
 */
public class UnReadCountVo implements Serializable {
    /** "personal" or "queue": the type type_unread_count is of. */
    private String call_log_type;
    /** Unread missed calls of both types. */
    private int unread_count;
    /**
     * Covers only the type named by call_log_type, so it is a part of unread_count.
     */
    private int type_unread_count;

    public String getCall_log_type() {
        return call_log_type;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public int getType_unread_count() {
        return type_unread_count;
    }

    public void setCall_log_type(String call_log_type) {
        this.call_log_type = call_log_type;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public void setType_unread_count(int type_unread_count) {
        this.type_unread_count = type_unread_count;
    }

    @NonNull
    @Override
    public String toString() {
        return "UnReadCountVo{" +
                "call_log_type='" + call_log_type + '\'' +
                ", unread_count=" + unread_count +
                ", type_unread_count=" + type_unread_count +
                '}';
    }
}
