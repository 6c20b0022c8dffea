/*
 * Carries the queue-hiding entries of the reply next to the errcode and errmsg inherited from
 * ResponseVo, and toString prints all three for logging.
 */
package com.jaltalin.linkus.business.calllog.offline.vo;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.message.vo.ResponseVo;

import java.util.List;

/**
 * Reply of "cdr/getqueuecallloghidden": the queues whose call records are hidden.
 */
public class CdrQueuePermissionResponseVo extends ResponseVo {
    /**
     * Stays null until setData is called, and each entry is the rule for one queue.
     */
    private List<CdrQueuePermissionVo> data;

    public List<CdrQueuePermissionVo> getData() {
        return data;
    }

    public void setData(List<CdrQueuePermissionVo> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public String toString() {
        return "CdrQueuePermissionResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", data=" + data +
                '}';
    }
}
