package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A message as a row of the chat list: the message plus how the row shows it (own side or not,
 * the sender's avatar, whether a time header is shown). Rows sort by send time, oldest first, and
 * messages sent in the same second by message id.
 */
public class MsgWrapVo implements Serializable, Comparable<MsgWrapVo> {
    private MsgsVo msgsVo;
    /** Send time in seconds. */
    private long send_time;
    private boolean self;
    private String photoPath;
    private boolean first;
    private boolean showTime;

    public MsgsVo getMsgsVo() {
        return msgsVo;
    }

    public long getSend_time() {
        return send_time;
    }

    public boolean isSelf() {
        return self;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * The first row of the list.
     */
    public boolean isFirst() {
        return first;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setMsgsVo(MsgsVo msgsVo) {
        this.msgsVo = msgsVo;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Override
    public int compareTo(@NonNull MsgWrapVo o) {
        int byTime = Long.compare(send_time, o.send_time);
        if (byTime != 0) {
            return byTime;
        }
        return Integer.compare(msgId(this), msgId(o));
    }

    /**
     * A message still without id (-1) is the newest.
     */
    private static int msgId(MsgWrapVo vo) {
        int id = vo.msgsVo == null ? -1 : vo.msgsVo.getMsg_id();
        return id == -1 ? Integer.MAX_VALUE : id;
    }

    @NonNull
    @Override
    public String toString() {
        return "MsgWrapVo{" +
                "msgsVo=" + msgsVo +
                ", send_time=" + send_time +
                ", self=" + self +
                ", photoPath='" + photoPath + '\'' +
                ", first=" + first +
                ", showTime=" + showTime +
                '}';
    }
}
