/*
 * Adds one page of conversations from a chat/cnvs reply to the error code and message from
 * ResponseVo.
 */
package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reply of "chat/cnvs": a page of conversations.
 */
public class ConversationsResponseVo extends ResponseVo {
    /**
     * Kept in the order it was set; no sorting happens here, although ConversationVo's compareTo
     * orders conversations by last message time.
     */
    private List<ConversationVo> cnvs;

    public List<ConversationVo> getCnvs() {
        return cnvs;
    }

    public void setCnvs(List<ConversationVo> cnvs) {
        this.cnvs = cnvs;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConversationsResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", cnvs=" + cnvs +
                '}';
    }
}
