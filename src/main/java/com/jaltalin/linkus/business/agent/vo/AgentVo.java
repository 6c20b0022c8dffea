/*
 * Describes an agent's membership in one queue: the queue's identity and name, the agent's id and
 * type, login and pause flags stored as integers, and the current pause reason with its code, name
 * and time. It acts as a multi-type list item whose type depends on the queue status, and it sorts
 * by queue number.
 */
package com.jaltalin.linkus.business.agent.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AgentVo implements Serializable, MultiItemEntity, Comparable<AgentVo> {
    private String queue_number;
    private String queue_name;
    private int agent_id;
    private String agent_type;
    private int is_login;
    private int is_pause;
    private String pause_reason_code;
    private long pause_reason_time;
    private int queue_id;
    /**
     * Drives getItemType, where only the exact, case-sensitive string "pause" marks a paused
     * queue.
     */
    private String queue_status;
    private String pause_reason_name;

    public int getAgent_id() {
        return agent_id;
    }

    public String getAgent_type() {
        return agent_type;
    }

    public int getIs_login() {
        return is_login;
    }

    public int getIs_pause() {
        return is_pause;
    }

    /**
     * Returns 1 for a queue whose status is exactly "pause" and 0 otherwise. Calling equals on the
     * literal means a null status yields 0 instead of throwing, and "Pause" with a capital also
     * yields 0.
     */
    @Override
    public int getItemType() {
        // paused queues use their own item type
        if ("pause".equals(getQueue_status())) {
            return 1;
        } else {
            // Every other status, null included, maps to type 0.
            return 0;
        }
    }

    public String getPause_reason_code() {
        return pause_reason_code;
    }

    public String getPause_reason_name() {
        return pause_reason_name;
    }

    public long getPause_reason_time() {
        return pause_reason_time;
    }

    public int getQueue_id() {
        return queue_id;
    }

    public String getQueue_name() {
        return queue_name;
    }

    public String getQueue_number() {
        return queue_number;
    }

    public String getQueue_status() {
        return queue_status;
    }

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }

    public void setAgent_type(String agent_type) {
        this.agent_type = agent_type;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public void setIs_pause(int is_pause) {
        this.is_pause = is_pause;
    }

    public void setPause_reason_code(String pause_reason_code) {
        this.pause_reason_code = pause_reason_code;
    }

    public void setPause_reason_name(String pause_reason_name) {
        this.pause_reason_name = pause_reason_name;
    }

    public void setPause_reason_time(long pause_reason_time) {
        this.pause_reason_time = pause_reason_time;
    }

    public void setQueue_id(int queue_id) {
        this.queue_id = queue_id;
    }

    public void setQueue_name(String queue_name) {
        this.queue_name = queue_name;
    }

    public void setQueue_number(String queue_number) {
        this.queue_number = queue_number;
    }

    public void setQueue_status(String queue_status) {
        this.queue_status = queue_status;
    }

    @NonNull
    @Override
    public String toString() {
        // Every field is printed, with strings in single quotes, so a null string shows as 'null'
        // inside quotes.
        return "AgentVo{" +
                "queue_number='" + queue_number + '\'' +
                ", queue_name='" + queue_name + '\'' +
                ", agent_id=" + agent_id +
                ", agent_type='" + agent_type + '\'' +
                ", is_login=" + is_login +
                ", is_pause=" + is_pause +
                ", pause_reason_code='" + pause_reason_code + '\'' +
                ", pause_reason_time=" + pause_reason_time +
                ", queue_id=" + queue_id +
                ", queue_status='" + queue_status + '\'' +
                ", pause_reason_name='" + pause_reason_name + '\'' +
                '}';
    }

    @Override
    public int compareTo(@NonNull AgentVo o) {
        // Orders by queue_number as text, not as a number: "10" sorts before "9" because '1'
        // precedes '9'. Both queue numbers must be non-null, since a null on either side throws
        // NullPointerException.
        return (this.getQueue_number().compareTo(o.getQueue_number()));
    }
}
