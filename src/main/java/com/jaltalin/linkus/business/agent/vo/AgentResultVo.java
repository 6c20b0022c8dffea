/*
 * Carries the outcome of one agent request: an integer code, where zero means success, and three
 * lists of queue entries, status options and pause reasons. The constructor sets only the code,
 * and each list stays null until its setter is called, so callers should check isSuccess and null
 * before iterating.
 */
package com.jaltalin.linkus.business.agent.vo;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.vo.PauseReasonVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgentResultVo implements Serializable {
    private int code;
    private ArrayList<AgentVo> agentList;
    private List<AgentOptionVo> agentOptionVoList;
    private ArrayList<PauseReasonVo> pauseReasonVoList;

    public AgentResultVo(int code) {
        this.code = code;
    }

    public ArrayList<AgentVo> getAgentList() {
        return agentList;
    }

    public List<AgentOptionVo> getAgentOptionVoList() {
        return agentOptionVoList;
    }

    public int getCode() {
        return code;
    }

    public ArrayList<PauseReasonVo> getPauseReasonVoList() {
        return pauseReasonVoList;
    }

    public boolean isSuccess() {
        // Zero is the only success code; any other value, negative ones included, reports failure.
        return code == 0;
    }

    public void setAgentList(ArrayList<AgentVo> agentList) {
        this.agentList = agentList;
    }

    public void setAgentOptionVoList(List<AgentOptionVo> agentOptionVoList) {
        this.agentOptionVoList = agentOptionVoList;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPauseReasonVoList(ArrayList<PauseReasonVo> pauseReasonVoList) {
        this.pauseReasonVoList = pauseReasonVoList;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists that were never set print as null here rather than as empty brackets.
        return "AgentResultVo{" +
                "code=" + code +
                ", agentList=" + agentList +
                ", agentOptionVoList=" + agentOptionVoList +
                ", pauseReasonVoList=" + pauseReasonVoList +
                '}';
    }
}
