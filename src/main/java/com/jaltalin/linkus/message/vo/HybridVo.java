package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * One part of a message that has text and files: either its text or one of its files, shown as a
 * row of the message's part list.
 */
public class HybridVo implements Serializable {
    private final int msgId;
    private final String msg_body;
    private final FileVo fileVo;

    public HybridVo(int msgId, String msg_body, FileVo fileVo) {
        this.msgId = msgId;
        this.msg_body = msg_body;
        this.fileVo = fileVo;
    }

    public String getMsg_body() {
        return msg_body;
    }

    /**
     * The file of this part, or null for the text part.
     */
    public FileVo getFileVo() {
        return fileVo;
    }

    @NonNull
    @Override
    public String toString() {
        return "HybridVo{" +
                "msgId=" + msgId +
                ", msg_body='" + msg_body + '\'' +
                ", fileVo=" + fileVo +
                '}';
    }
}
