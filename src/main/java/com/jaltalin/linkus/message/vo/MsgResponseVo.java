package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reply of "chat/history": one page of messages.
 */
public class MsgResponseVo extends ResponseVo {
    private List<MsgsVo> msgs;

    public List<MsgsVo> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<MsgsVo> msgs) {
        this.msgs = msgs;
    }

    @NonNull
    @Override
    public String toString() {
        return "MsgResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", msgs=" + msgs +
                '}';
    }
}
