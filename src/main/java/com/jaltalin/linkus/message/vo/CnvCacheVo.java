package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The chat a message screen is open on: an existing conversation, or the target of a new one
 * (channel, DID number and recipient), or a conversation id from a push that is still to be
 * fetched.
 */
public class CnvCacheVo implements Serializable {
    /** Title of the chat. */
    private String name;
    /** Recipient number of a new conversation. */
    private String to;
    /** Channel type: "sms", "whatsapp", "facebook" or "livechat". */
    private String type;
    private String channel;
    private String did_number;
    private ConversationVo conversationVo;
    private UserVo userVo;
    /** Id of the conversation to fetch, -1 when none. */
    private long cnvId = -1L;

    public String getName() {
        return name;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }

    public String getDid_number() {
        return did_number;
    }

    public ConversationVo getConversationVo() {
        return conversationVo;
    }

    public UserVo getUserVo() {
        return userVo;
    }

    public long getCnvId() {
        return cnvId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDid_number(String did_number) {
        this.did_number = did_number;
    }

    public void setConversationVo(ConversationVo conversationVo) {
        this.conversationVo = conversationVo;
    }

    public void setUserVo(UserVo userVo) {
        this.userVo = userVo;
    }

    public void setCnvId(long cnvId) {
        this.cnvId = cnvId;
    }

    @NonNull
    @Override
    public String toString() {
        return "CnvCacheVo{" +
                "name='" + name + '\'' +
                ", to='" + to + '\'' +
                ", type='" + type + '\'' +
                ", channel='" + channel + '\'' +
                ", did_number='" + did_number + '\'' +
                ", conversationVo=" + conversationVo +
                ", userVo=" + userVo +
                ", cnvId=" + cnvId +
                '}';
    }
}
