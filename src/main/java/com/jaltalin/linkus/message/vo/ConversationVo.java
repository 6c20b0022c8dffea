package com.jaltalin.linkus.message.vo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One conversation ("cnv") of the PBX's messaging, with a copy of its last message, plus the state
 * the conversation list keeps for it (unread count, display time, last row, whether it can be
 * picked up). Conversations sort by the time of their last message, oldest first.
 * <p>
 * type is the channel: "sms", "whatsapp", "facebook" or "livechat". The int flags are 1 for set.
 */
public class ConversationVo implements Serializable, Comparable<ConversationVo> {
    private int id;
    private String type;
    private UserVo to_user;
    /** The PBX number (DID) the conversation runs through. */
    private String did_number;
    /** 1 when the other side can be called from the conversation (live chat). */
    private int can_call;
    private Source source;
    /** Seconds left to answer (Facebook); 0 when the window has closed, -1 when not given. */
    private int expire = -1;
    private int is_dealtwith;
    private int is_muted;
    private int is_archived;
    private int is_transfered;
    /** Queue the conversation waits in, 0 when none. */
    private int queue_id;
    /** Extension that picked the conversation up, 0 when nobody has. */
    private int pickup_member_id;
    private String msg_body;
    private int msg_type;
    /** Files of the last message, as the JSON text of a FileVo array. */
    private String files;
    private String param;
    /** Time of the last message, in seconds. */
    private long last_msg_time;
    private int last_msg_id;
    private int delivery_status;

    @JSONField(serialize = false, deserialize = false)
    private List<FileVo> filesVoList;
    @JSONField(serialize = false, deserialize = false)
    private int unReadCount;
    @JSONField(serialize = false, deserialize = false)
    private boolean pickAble;
    @JSONField(serialize = false, deserialize = false)
    private boolean last;
    @JSONField(serialize = false, deserialize = false)
    private String displayTime;

    /**
     * Where a conversation came from (e.g. the WhatsApp or SMS account), as the PBX names it.
     */
    public static class Source implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            return "Source{" +
                    "name='" + name + '\'' +
                    '}';
        }
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public UserVo getTo_user() {
        return to_user;
    }

    public String getDid_number() {
        return did_number;
    }

    public int getCan_call() {
        return can_call;
    }

    public Source getSource() {
        return source;
    }

    public int getExpire() {
        return expire;
    }

    public int getIs_dealtwith() {
        return is_dealtwith;
    }

    public int getIs_muted() {
        return is_muted;
    }

    public int getIs_archived() {
        return is_archived;
    }

    public int getIs_transfered() {
        return is_transfered;
    }

    public int getQueue_id() {
        return queue_id;
    }

    public int getPickup_member_id() {
        return pickup_member_id;
    }

    public String getMsg_body() {
        return msg_body;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getFiles() {
        return files;
    }

    /**
     * The files of the last message parsed from {@link #getFiles()}; empty when there are none.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<FileVo> getFilesVoList() {
        if (filesVoList == null) {
            List<FileVo> parsed = TextUtils.isEmpty(files) ? null : JSON.parseArray(files, FileVo.class);
            filesVoList = parsed == null ? new ArrayList<>() : parsed;
        }
        return filesVoList;
    }

    public String getParam() {
        return param;
    }

    public long getLast_msg_time() {
        return last_msg_time;
    }

    public int getLast_msg_id() {
        return last_msg_id;
    }

    public int getDelivery_status() {
        return delivery_status;
    }

    @JSONField(serialize = false, deserialize = false)
    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * Waiting in a queue, not dealt with and not picked up by anybody yet.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isPickAble() {
        return pickAble;
    }

    /**
     * The last row of the conversation list.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isLast() {
        return last;
    }

    /**
     * The last message time as the list shows it.
     */
    @JSONField(serialize = false, deserialize = false)
    public String getDisplayTime() {
        return displayTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTo_user(UserVo to_user) {
        this.to_user = to_user;
    }

    public void setDid_number(String did_number) {
        this.did_number = did_number;
    }

    public void setCan_call(int can_call) {
        this.can_call = can_call;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setIs_dealtwith(int is_dealtwith) {
        this.is_dealtwith = is_dealtwith;
    }

    public void setIs_muted(int is_muted) {
        this.is_muted = is_muted;
    }

    public void setIs_archived(int is_archived) {
        this.is_archived = is_archived;
    }

    public void setIs_transfered(int is_transfered) {
        this.is_transfered = is_transfered;
    }

    public void setQueue_id(int queue_id) {
        this.queue_id = queue_id;
    }

    public void setPickup_member_id(int pickup_member_id) {
        this.pickup_member_id = pickup_member_id;
    }

    public void setMsg_body(String msg_body) {
        this.msg_body = msg_body;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setFiles(String files) {
        this.files = files;
        this.filesVoList = null;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setLast_msg_time(long last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public void setLast_msg_id(int last_msg_id) {
        this.last_msg_id = last_msg_id;
    }

    public void setDelivery_status(int delivery_status) {
        this.delivery_status = delivery_status;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setPickAble(boolean pickAble) {
        this.pickAble = pickAble;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setLast(boolean last) {
        this.last = last;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    @Override
    public int compareTo(@NonNull ConversationVo o) {
        int byTime = Long.compare(last_msg_time, o.last_msg_time);
        if (byTime != 0) {
            return byTime;
        }
        return Integer.compare(last_msg_id, o.last_msg_id);
    }

    @NonNull
    @Override
    public String toString() {
        return "ConversationVo{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", to_user=" + to_user +
                ", did_number='" + did_number + '\'' +
                ", can_call=" + can_call +
                ", source=" + source +
                ", expire=" + expire +
                ", is_dealtwith=" + is_dealtwith +
                ", is_muted=" + is_muted +
                ", is_archived=" + is_archived +
                ", is_transfered=" + is_transfered +
                ", queue_id=" + queue_id +
                ", pickup_member_id=" + pickup_member_id +
                ", msg_body='" + msg_body + '\'' +
                ", msg_type=" + msg_type +
                ", files='" + files + '\'' +
                ", param='" + param + '\'' +
                ", last_msg_time=" + last_msg_time +
                ", last_msg_id=" + last_msg_id +
                ", delivery_status=" + delivery_status +
                ", unReadCount=" + unReadCount +
                ", pickAble=" + pickAble +
                '}';
    }
}
