package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The common part of every PBX API reply: "errcode" (0 on success) and "errmsg". The replies that
 * carry data extend it.
 */
public class ResponseVo implements Serializable {
    /** 0 on success; -1 until the reply sets it. */
    private int errcode = -1;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @NonNull
    @Override
    public String toString() {
        return "ResponseVo{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
