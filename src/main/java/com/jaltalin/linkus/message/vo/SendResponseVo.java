package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

/**
 * Reply of "chat/send" and "chat/resend".
 */
public class SendResponseVo extends ResponseVo {
    /** Id the PBX gave the sent message. */
    private int msg_id;

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    @NonNull
    @Override
    public String toString() {
        return "SendResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", msg_id=" + msg_id +
                '}';
    }
}
