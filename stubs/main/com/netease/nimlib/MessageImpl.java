// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the stored form of a message.
package com.netease.nimlib;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * One message held in memory; fromAccount and time stay writable because Services.sendMessage
 * stamps them with the current account and the clock just before delivery.
 */
final class MessageImpl implements IMMessage {
    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    String fromAccount;
    private final String content;
    private final MsgAttachment attachment;
    long time;

    MessageImpl(String uuid, String sessionId, SessionTypeEnum sessionType, String fromAccount, String content,
                MsgAttachment attachment, long time) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.content = content;
        this.attachment = attachment;
        this.time = time;
    }

    MessageImpl withSessionId(String otherSessionId) {
        return new MessageImpl(uuid, otherSessionId, sessionType, fromAccount, content, attachment, time);
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }
}
