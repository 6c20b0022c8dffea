/*
 * Adds the call info of a get-call-info reply to the error code and message from ResponseVo.
 */
package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

/**
 * Reply of "chat/getcallinfo": whom a live chat call would reach.
 */
public class ChatCallInfoRespondVo extends ResponseVo {
    /**
     * Null until set.
     */
    private CallInfoVo call_info;

    public CallInfoVo getCall_info() {
        return call_info;
    }

    public void setCall_info(CallInfoVo call_info) {
        this.call_info = call_info;
    }

    @NonNull
    @Override
    public String toString() {
        return "ChatCallInfoRespondVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", call_info=" + call_info +
                '}';
    }
}
