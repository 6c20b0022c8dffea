/*
 * Carries the pause-reason list of a reply next to the error code and message inherited from
 * ResponseVo, and toString joins all three into one string.
 */
package com.jaltalin.linkus.business.agent.vo;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.message.vo.ResponseVo;
import com.jaltalin.linkus.vo.PauseReasonVo;

import java.util.ArrayList;

/**
 * The pause reasons the PBX offers queue agents.
 */
public class PauseReasonResponseVo extends ResponseVo {
    /**
     * Null until setPause_reason_list runs; the getter hands back this same list object rather
     * than a copy.
     */
    private ArrayList<PauseReasonVo> pause_reason_list;

    public ArrayList<PauseReasonVo> getPause_reason_list() {
        return pause_reason_list;
    }

    public void setPause_reason_list(ArrayList<PauseReasonVo> pause_reason_list) {
        this.pause_reason_list = pause_reason_list;
    }

    @NonNull
    @Override
    public String toString() {
        return "PauseReasonResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", pause_reason_list=" + pause_reason_list +
                '}';
    }
}
