/*
 * Plain bean that VoParseUtils.parseCallVo fills with toJavaObject, whether the device's "call"
 * came as an object, as text holding one, or as an array. For [{"unique_id":"a"}] it maps the
 * first element, giving unique_id "a" and every other field at its default.
 */
package com.jaltalin.linkus.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The call that is up on another device of the extension (see CallDeviceVo).
 */
public class CallVo implements Serializable {
    private String unique_id;
    private String calling_number;
    private String calling_name;
    /** 1 when the number must be shown masked. */
    private int is_need_encryption;
    /**
     * The int flags here default to 0 when their key is absent, so a missing is_need_encryption
     * reads as not masked and a missing is_can_switch as not switchable.
     */
    private int is_video_call;
    /** 1 when the call may be switched to this phone. */
    private int is_can_switch;
    /** When the call was bridged; calls sort by it. */
    private long bridge_timestamp;

    public String getUnique_id() {
        return unique_id;
    }

    public String getCalling_number() {
        return calling_number;
    }

    public String getCalling_name() {
        return calling_name;
    }

    public int getIs_need_encryption() {
        return is_need_encryption;
    }

    public int getIs_video_call() {
        return is_video_call;
    }

    public int getIs_can_switch() {
        return is_can_switch;
    }

    public long getBridge_timestamp() {
        // Returned as a long, so a value above 2147483647 keeps its digits instead of wrapping as
        // an int field would.
        return bridge_timestamp;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public void setCalling_number(String calling_number) {
        this.calling_number = calling_number;
    }

    public void setCalling_name(String calling_name) {
        this.calling_name = calling_name;
    }

    public void setIs_need_encryption(int is_need_encryption) {
        this.is_need_encryption = is_need_encryption;
    }

    public void setIs_video_call(int is_video_call) {
        this.is_video_call = is_video_call;
    }

    public void setIs_can_switch(int is_can_switch) {
        this.is_can_switch = is_can_switch;
    }

    public void setBridge_timestamp(long bridge_timestamp) {
        this.bridge_timestamp = bridge_timestamp;
    }

    @NonNull
    @Override
    public String toString() {
        // The number and name print in full here, whatever is_need_encryption says.
        return "CallVo{" +
                "unique_id='" + unique_id + '\'' +
                ", calling_number='" + calling_number + '\'' +
                ", calling_name='" + calling_name + '\'' +
                ", is_need_encryption=" + is_need_encryption +
                ", is_video_call=" + is_video_call +
                ", is_can_switch=" + is_can_switch +
                ", bridge_timestamp=" + bridge_timestamp +
                '}';
    }
}
