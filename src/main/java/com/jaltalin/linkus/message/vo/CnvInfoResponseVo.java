/*
 * Adds the channel details of a cnv_info reply to the error code and message from ResponseVo.
 */
package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

/**
 * Reply of "chat/cnv_info".
 */
public class CnvInfoResponseVo extends ResponseVo {
    /**
     * Null until set.
     */
    private CnvInfoVo cnv_info;

    public CnvInfoVo getCnv_info() {
        return cnv_info;
    }

    public void setCnv_info(CnvInfoVo cnv_info) {
        this.cnv_info = cnv_info;
    }

    @NonNull
    @Override
    public String toString() {
        return "CnvInfoResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", cnv_info=" + cnv_info +
                '}';
    }
}
