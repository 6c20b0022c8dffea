package com.jaltalin.linkus.vo;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One queue agent pause reason from the PBX's "pause_reason_list": its code (sent back when the
 * agent pauses) and its display text.
 */
public class PauseReasonVo implements Serializable {
    private String code;
    private String reason;
    /** Whether the row is ticked in a pause reason list; a screen flag, not PBX data. */
    @JSONField(serialize = false, deserialize = false)
    private boolean select;

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public boolean isSelect() {
        return select;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @NonNull
    @Override
    public String toString() {
        return "PauseReasonVo{" +
                "code='" + code + '\'' +
                ", reason='" + reason + '\'' +
                ", select=" + select +
                '}';
    }
}
