/*
 * Adds a single conversation from a chat/get reply to the error code and message from ResponseVo.
 */
package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

/**
 * Reply of "chat/get": one conversation.
 */
public class ConversationResponseVo extends ResponseVo {
    /**
     * Null until set.
     */
    private ConversationVo cnv;

    public ConversationVo getCnv() {
        return cnv;
    }

    public void setCnv(ConversationVo cnv) {
        this.cnv = cnv;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConversationResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", cnv=" + cnv +
                '}';
    }
}
