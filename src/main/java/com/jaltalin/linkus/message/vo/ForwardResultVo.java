package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Outcome of forwarding a message: the message's display type, the message(s) handed to sending
 * (one MsgsVo, or a List of MsgsVo when a message was split), and on failure a code with a tip.
 */
public class ForwardResultVo implements Serializable {
    /** 0 when the forward went out; -20140 when it was refused (too large). */
    private int code;
    private int type;
    private String tips;
    private Object object;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getType() {
        return type;
    }

    public String getTips() {
        return tips;
    }

    public Object getObject() {
        return object;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @NonNull
    @Override
    public String toString() {
        return "ForwardResultVo{" +
                "code=" + code +
                ", type=" + type +
                ", tips='" + tips + '\'' +
                ", object=" + object +
                '}';
    }
}
