package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reply of "chat/unreads": the unread counts of the conversations that have any.
 */
public class UnreadsResponseVo extends ResponseVo {
    private List<UnreadVo> unread_cnvs;

    public List<UnreadVo> getUnread_cnvs() {
        return unread_cnvs;
    }

    public void setUnread_cnvs(List<UnreadVo> unread_cnvs) {
        this.unread_cnvs = unread_cnvs;
    }

    @NonNull
    @Override
    public String toString() {
        return "UnreadsResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", unread_cnvs=" + unread_cnvs +
                '}';
    }
}
