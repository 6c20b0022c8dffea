// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: one chat message as seen by its owner (sessionId is the other party for P2P, the team id for Team).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface IMMessage extends Serializable {
    String getUuid();

    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    /** Text of a text message, display name of a file message, null for a notification. */
    String getContent();

    /** Milliseconds since the epoch. */
    long getTime();

    MsgAttachment getAttachment();
}
