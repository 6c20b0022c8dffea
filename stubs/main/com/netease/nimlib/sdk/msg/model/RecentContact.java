// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: one entry of the current account's recent-session list.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface RecentContact extends Serializable {
    /** The other account (P2P) or the team id (Team). */
    String getContactId();

    SessionTypeEnum getSessionType();

    /** Sender of the last message. */
    String getFromAccount();

    /** Content of the last message. */
    String getContent();

    /** Attachment of the last message. */
    MsgAttachment getAttachment();

    /** Time of the last message. */
    long getTime();

    int getUnreadCount();
}
