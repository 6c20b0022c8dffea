package com.jaltalin.linkus.message.vo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One message of a conversation, as the PBX sends it ("msg", "msg_status", "chat/history") or as
 * built locally before it is sent.
 * <p>
 * msg_type: 0 a normal message (text and/or files), 1 transferred, 2 marked dealt with, 3 dealt
 * with automatically, 4 of an unsupported type, 5 picked up from a queue, 6 transferred to a
 * queue, 7 ended by the visitor, 8 a call record. For the notices "param" holds their values as
 * JSON text ("from", "to", "duration").
 * <p>
 * delivery_status: 0 sending, 1 sent, 2 and 3 failed.
 */
public class MsgsVo implements Serializable {
    /** -1 until the PBX has given the message an id. */
    private int msg_id = -1;
    private int cnv_id;
    private int msg_type;
    private String msg_body;
    /** The message's files as the JSON text of a FileVo array. */
    private String files;
    private long send_time;
    private int delivery_status;
    private UserVo sender;
    /** Id the app gave a message it sent, to match the PBX's echo of it. */
    private String request_id;
    private String param;
    /** Seconds left to answer a Facebook conversation; -1 when not given. */
    private int expire = -1;
    /** Facebook message tag the message was sent with. */
    private String tag;
    /** Mute state of the message's conversation. */
    private int is_muted;
    /** Why sending failed, e.g. "send_fail"; see ConversationManager.getSendErrorText. */
    private String send_error;
    private String send_error_msg;

    @JSONField(serialize = false, deserialize = false)
    private List<FileVo> filesVoList;
    @JSONField(serialize = false, deserialize = false)
    private boolean liveChatRead;

    public int getMsg_id() {
        return msg_id;
    }

    public int getCnv_id() {
        return cnv_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getMsg_body() {
        return msg_body;
    }

    public String getFiles() {
        return files;
    }

    /**
     * The files parsed from {@link #getFiles()}. The list is kept, so state set on its FileVo
     * objects (download state) stays with the message; it is empty when there are no files.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<FileVo> getFilesVoList() {
        if (filesVoList == null) {
            List<FileVo> parsed = TextUtils.isEmpty(files) ? null : JSON.parseArray(files, FileVo.class);
            filesVoList = parsed == null ? new ArrayList<>() : parsed;
        }
        return filesVoList;
    }

    public long getSend_time() {
        return send_time;
    }

    public int getDelivery_status() {
        return delivery_status;
    }

    public UserVo getSender() {
        return sender;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getParam() {
        return param;
    }

    public int getExpire() {
        return expire;
    }

    public String getTag() {
        return tag;
    }

    public int getIs_muted() {
        return is_muted;
    }

    public String getSend_error() {
        return send_error;
    }

    public String getSend_error_msg() {
        return send_error_msg;
    }

    /**
     * Whether the live chat visitor has read this message (local state).
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isLiveChatRead() {
        return liveChatRead;
    }

    /**
     * Sent from our side, i.e. by an extension of the PBX.
     */
    @JSONField(serialize = false)
    public boolean isSend() {
        return sender != null && sender.getUser_type() == 1;
    }

    /**
     * Not the notice that the conversation was marked dealt with.
     */
    @JSONField(serialize = false)
    public boolean isUnDealWith() {
        return msg_type != 2;
    }

    /**
     * Not the notice that the conversation was picked up from a queue.
     */
    @JSONField(serialize = false)
    public boolean isUnPickup() {
        return msg_type != 5;
    }

    /**
     * Not a notice that the conversation was transferred, to an extension or to a queue.
     */
    @JSONField(serialize = false)
    public boolean isUnTransfer() {
        return msg_type != 1 && msg_type != 6;
    }

    /**
     * The notice that the conversation was transferred to a queue.
     */
    @JSONField(serialize = false)
    public boolean isTransferQueue() {
        return msg_type == 6;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public void setCnv_id(int cnv_id) {
        this.cnv_id = cnv_id;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setMsg_body(String msg_body) {
        this.msg_body = msg_body;
    }

    public void setFiles(String files) {
        this.files = files;
        this.filesVoList = null;
    }

    /**
     * Sets the files of a message built locally; {@link #getFiles()} then gives their JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    public void setFilesVoList(List<FileVo> filesVoList) {
        this.filesVoList = filesVoList;
        this.files = filesVoList == null || filesVoList.isEmpty() ? null : JSON.toJSONString(filesVoList);
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setDelivery_status(int delivery_status) {
        this.delivery_status = delivery_status;
    }

    public void setSender(UserVo sender) {
        this.sender = sender;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIs_muted(int is_muted) {
        this.is_muted = is_muted;
    }

    public void setSend_error(String send_error) {
        this.send_error = send_error;
    }

    public void setSend_error_msg(String send_error_msg) {
        this.send_error_msg = send_error_msg;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setLiveChatRead(boolean liveChatRead) {
        this.liveChatRead = liveChatRead;
    }

    @NonNull
    @Override
    public String toString() {
        return "MsgsVo{" +
                "msg_id=" + msg_id +
                ", cnv_id=" + cnv_id +
                ", msg_type=" + msg_type +
                ", msg_body='" + msg_body + '\'' +
                ", files='" + files + '\'' +
                ", send_time=" + send_time +
                ", delivery_status=" + delivery_status +
                ", sender=" + sender +
                ", request_id='" + request_id + '\'' +
                ", param='" + param + '\'' +
                ", expire=" + expire +
                ", tag='" + tag + '\'' +
                ", is_muted=" + is_muted +
                ", send_error='" + send_error + '\'' +
                ", send_error_msg='" + send_error_msg + '\'' +
                '}';
    }
}
