/*
 * Adds the queue list of a transfer-options reply to the error code and message inherited from
 * ResponseVo.
 */
package com.jaltalin.linkus.message.transfer.vo;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.message.vo.ResponseVo;

import java.util.List;

/**
 * Reply of "chat/transferoptions" for type "queue".
 */
public class TransferQueueResponseVo extends ResponseVo {
    /**
     * Null until set; no empty list is put in its place.
     */
    private List<QueueVo> queue_opts;

    public List<QueueVo> getQueue_opts() {
        return queue_opts;
    }

    public void setQueue_opts(List<QueueVo> queue_opts) {
        this.queue_opts = queue_opts;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the inherited errcode and errmsg as well, so the text shows a failed reply's
        // error next to its queues.
        return "TransferQueueResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", queue_opts=" + queue_opts +
                '}';
    }
}
