package com.jaltalin.linkus.model;

import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A voicemail or a call recording, with the play state of its list row.
 */
public class VoiceRecordModel implements Comparable<VoiceRecordModel>, Serializable {

    /** Id of the voicemail or recording. */
    @JSONField(alternateNames = {"msgid", "msg_id", "id"})
    private String msgId;
    /** When it was left, in seconds since the epoch (as text). */
    @JSONField(alternateNames = {"datetime"})
    private String dateTime;
    /** When a recording was made, in seconds since the epoch. */
    private int timestamp;
    /** Number that left the voicemail. */
    private String src;
    /** Mailbox it was left in. */
    private String dst;
    private String callername;
    /** Number of the other party. */
    private String callernum;
    /** Contact name the PBX matched to a recording's number. */
    private String contact_name;
    private String number_type;
    /** Length in seconds (as text). */
    private String duration;
    private String filename;
    private String filemd5sum;
    /** Size in bytes. */
    @JSONField(alternateNames = {"filesize", "size"})
    private int fileSize;
    /** "yes" or "no". */
    private String isread;
    /** Group voicemail the message was left in. */
    private String gvName;
    /** Who of the group has listened to it. */
    private List<GVReadStatusModel> gvReadStatusModelList;
    /** Transcription: 0 none, 1 transcribing, 2 done. */
    private int sttStatus;
    /** Transcribed text. */
    private String sttContent;
    /** Whether it can be transcribed. */
    private boolean STTEnable;

    /* Play state of the list row. */
    /** Download progress (0-100). */
    private int cacheProgress;
    /** Playback progress (0-100). */
    private int playProgress;
    /** The row shows its player. */
    private boolean expanded;
    /** Last row of the list. */
    private boolean last;
    private boolean playing;
    private boolean pause;
    /** Player views of the row while it is shown. */
    @JSONField(serialize = false, deserialize = false)
    private transient SeekBar seekBar;
    @JSONField(serialize = false, deserialize = false)
    private transient TextView tvPlayTime;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public void setCallername(String callername) {
        this.callername = callername;
    }

    public void setCallernum(String callernum) {
        this.callernum = callernum;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setNumber_type(String number_type) {
        this.number_type = number_type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilemd5sum() {
        return filemd5sum;
    }

    public void setFilemd5sum(String filemd5sum) {
        this.filemd5sum = filemd5sum;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public String getGvName() {
        return gvName;
    }

    public void setGvName(String gvName) {
        this.gvName = gvName;
    }

    public List<GVReadStatusModel> getGvReadStatusModelList() {
        return gvReadStatusModelList;
    }

    public void setGvReadStatusModelList(List<GVReadStatusModel> gvReadStatusModelList) {
        this.gvReadStatusModelList = gvReadStatusModelList;
    }

    public int getSttStatus() {
        return sttStatus;
    }

    public void setSttStatus(int sttStatus) {
        this.sttStatus = sttStatus;
    }

    public String getSttContent() {
        return sttContent;
    }

    public void setSttContent(String sttContent) {
        this.sttContent = sttContent;
    }

    public boolean isSTTEnable() {
        return STTEnable;
    }

    public void setSTTEnable(boolean STTEnable) {
        this.STTEnable = STTEnable;
    }

    public int getCacheProgress() {
        return cacheProgress;
    }

    public void setCacheProgress(int cacheProgress) {
        this.cacheProgress = cacheProgress;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    @JSONField(serialize = false)
    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @JSONField(serialize = false)
    public TextView getTvPlayTime() {
        return tvPlayTime;
    }

    public void setTvPlayTime(TextView tvPlayTime) {
        this.tvPlayTime = tvPlayTime;
    }

    /**
     * Number to call back: the other party's number.
     */
    public String getCallbackNumber() {
        return !TextUtils.isEmpty(callernum) ? callernum : src;
    }

    /**
     * Name of the other party: the caller name, else the contact name the PBX matched.
     */
    public String getCallername() {
        return !TextUtils.isEmpty(callername) ? callername : contact_name;
    }

    /**
     * Key of the item in the play state: the message id for a voicemail, the file for a recording
     * (or its id when it has no file name).
     */
    public String getTag(boolean voicemail) {
        if (voicemail || TextUtils.isEmpty(filename)) {
            return msgId;
        }
        return filename;
    }

    /**
     * Oldest first: by the recording's timestamp, else by the voicemail's time.
     */
    @Override
    public int compareTo(VoiceRecordModel other) {
        return Long.compare(sortTime(), other.sortTime());
    }

    private long sortTime() {
        if (timestamp > 0) {
            return timestamp;
        }
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        try {
            return Long.parseLong(dateTime.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "VoiceRecordModel{msgId='" + msgId + "', dateTime='" + dateTime + "', timestamp=" + timestamp
                + ", callername='" + callername + "', callernum='" + callernum + "', duration='" + duration
                + "', filename='" + filename + "', fileSize=" + fileSize + ", isread='" + isread + "'}";
    }
}
