package com.jaltalin.linkus.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * One entry of a web conference's "member_list" notice.
 */
public class ConferenceMemberChangeVo implements Serializable {
    private String ext_num;
    /** SIP call id of the member's call. */
    private String call_id;
    /** "MuteOn" when the member is muted. */
    private String mute_status;
    /** Channel of the member in the web conference room. */
    private String channel_id;

    public String getExt_num() {
        return ext_num;
    }

    public String getCall_id() {
        return call_id;
    }

    public String getMute_status() {
        return mute_status;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setExt_num(String ext_num) {
        this.ext_num = ext_num;
    }

    public void setCall_id(String call_id) {
        this.call_id = call_id;
    }

    public void setMute_status(String mute_status) {
        this.mute_status = mute_status;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConferenceMemberChangeVo{" +
                "ext_num='" + ext_num + '\'' +
                ", call_id='" + call_id + '\'' +
                ", mute_status='" + mute_status + '\'' +
                ", channel_id='" + channel_id + '\'' +
                '}';
    }
}
