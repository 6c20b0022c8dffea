/*
 * Carries the reply to the query for unread missed calls: the personal and queue counts and two
 * queue call log settings, alongside the error code and message inherited from ResponseVo. It only
 * holds values through getters and setters, with no checks, so any number set, negative included,
 * is kept as given.
 */
package com.jaltalin.linkus.business.calllog.online.vo;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.message.vo.ResponseVo;

/**
 * Reply to the unread missed call count query.
 */
public class UnReadCdrVo extends ResponseVo {
    /**
     * Counts only the extension's own unread missed calls. It is kept apart from the queue count,
     * so a total has to be summed by whoever reads both.
     */
    private int personal_unread_miss_call;
    private int queue_unread_miss_call;
    /** 1 when the extension may see queue call records (API 17 on). */
    private int has_queue_call_log;
    private int queue_call_log_view_range;

    public int getPersonal_unread_miss_call() {
        return personal_unread_miss_call;
    }

    public int getQueue_unread_miss_call() {
        return queue_unread_miss_call;
    }

    public int getHas_queue_call_log() {
        return has_queue_call_log;
    }

    public int getQueue_call_log_view_range() {
        return queue_call_log_view_range;
    }

    public void setPersonal_unread_miss_call(int personal_unread_miss_call) {
        this.personal_unread_miss_call = personal_unread_miss_call;
    }

    public void setQueue_unread_miss_call(int queue_unread_miss_call) {
        this.queue_unread_miss_call = queue_unread_miss_call;
    }

    public void setHas_queue_call_log(int has_queue_call_log) {
        this.has_queue_call_log = has_queue_call_log;
    }

    public void setQueue_call_log_view_range(int queue_call_log_view_range) {
        this.queue_call_log_view_range = queue_call_log_view_range;
    }

    @NonNull
    @Override
    public String toString() {
        // Reads errcode and errmsg through the inherited getters, so one log line shows both the
        // failure state and the counts.
        return "UnReadCdrVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", personal_unread_miss_call=" + personal_unread_miss_call +
                ", queue_unread_miss_call=" + queue_unread_miss_call +
                ", has_queue_call_log=" + has_queue_call_log +
                ", queue_call_log_view_range=" + queue_call_log_view_range +
                '}';
    }
}
