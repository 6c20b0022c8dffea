/*
 * Holds one option pairing an integer status name with a string status value, plus a fixed order
 * set only at construction. Sorting compares only that order, so the name and value can change
 * through setters without moving the option.
 */
package com.jaltalin.linkus.business.agent.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AgentOptionVo implements Serializable, Comparable<AgentOptionVo> {
    private final int order;
    private Integer statusName;
    private String statusValue;

    public AgentOptionVo(Integer statusName, String statusValue, int order) {
        this.statusName = statusName;
        this.statusValue = statusValue;
        this.order = order;
    }

    public Integer getStatusName() {
        return statusName;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusName(Integer statusName) {
        this.statusName = statusName;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "AgentOptionVo{" +
                "statusName=" + statusName +
                ", statusValue='" + statusValue + '\'' +
                '}';
    }

    @Override
    public int compareTo(@NonNull AgentOptionVo o) {
        // Sorts ascending by order: an option built with order 1 comes before one with order 3,
        // because 1 - 3 is negative.
        return (this.order - o.order);
    }
}
