package com.jaltalin.linkus.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A call switch / flip progress notice from the SDK (JSON), as parsed by SdkEventImpl.
 */
public class SwitchFlipStatusVo implements Serializable {
    /** "switch" or "flip". */
    private String call_type;
    /** "begin", "end" or "fail". */
    private String result;
    /** SIP call id of the leg being moved away. */
    private String old_call_id;
    /** SIP call id of the leg taking over. */
    private String new_call_id;
    /** Seconds the old leg had been answered, used to correct the new leg's start time. */
    private long old_answered_time;
    private int err_code;

    public String getCall_type() {
        return call_type;
    }

    public String getResult() {
        return result;
    }

    public String getOld_call_id() {
        return old_call_id;
    }

    public String getNew_call_id() {
        return new_call_id;
    }

    public long getOld_answered_time() {
        return old_answered_time;
    }

    public int getErr_code() {
        return err_code;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setOld_call_id(String old_call_id) {
        this.old_call_id = old_call_id;
    }

    public void setNew_call_id(String new_call_id) {
        this.new_call_id = new_call_id;
    }

    public void setOld_answered_time(long old_answered_time) {
        this.old_answered_time = old_answered_time;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    @NonNull
    @Override
    public String toString() {
        return "SwitchFlipStatusVo{" +
                "call_type='" + call_type + '\'' +
                ", result='" + result + '\'' +
                ", old_call_id='" + old_call_id + '\'' +
                ", new_call_id='" + new_call_id + '\'' +
                ", old_answered_time=" + old_answered_time +
                ", err_code=" + err_code +
                '}';
    }
}
