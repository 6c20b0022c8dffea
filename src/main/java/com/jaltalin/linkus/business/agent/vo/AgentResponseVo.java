/*
 * Holds a parsed agent-status reply: a count and one AgentVo per queue, next to the error code and
 * message inherited from ResponseVo. The setters fill it field by field, and toString prints all
 * four values.
 */
package com.jaltalin.linkus.business.agent.vo;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.message.vo.ResponseVo;

import java.util.ArrayList;

/**
 * Reply of "queue/agentstatuslist": the extension's state in each of its queues.
 */
public class AgentResponseVo extends ResponseVo {
    /** Queues the extension is an agent of. */
    private int total_number;
    /**
     * One AgentVo per queue. It is null until setStatus_list runs, since the field has no
     * initializer, and the count above is stored as given without being checked against this
     * list's size.
     */
    private ArrayList<AgentVo> status_list;

    public int getTotal_number() {
        return total_number;
    }

    public ArrayList<AgentVo> getStatus_list() {
        return status_list;
    }

    public void setTotal_number(int total_number) {
        this.total_number = total_number;
    }

    public void setStatus_list(ArrayList<AgentVo> status_list) {
        this.status_list = status_list;
    }

    @NonNull
    @Override
    public String toString() {
        return "AgentResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", total_number=" + total_number +
                ", status_list=" + status_list +
                '}';
    }
}
