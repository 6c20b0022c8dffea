// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: sends messages among the process's accounts and queries the current account's messages and recent contacts.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Chatting account meaning "all sessions": no notification for any. */
    String MSG_CHATTING_ACCOUNT_ALL = "all";
    /** Chatting account meaning "no session open". */
    String MSG_CHATTING_ACCOUNT_NONE = null;

    /** The session the user has open; its incoming messages do not count as unread. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    void registerIMMessageFilter(IMMessageFilter filter);

    /** The current account's recent contacts, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Deletes the current account's messages of this session (its recent contact stays). */
    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    /**
     * Sends from the current account: stores the message for the sender and every recipient,
     * updates both sides' recent contacts and tells the observers of MsgServiceObserve.
     */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** The current account's messages of one session, oldest first. */
    List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType);

    /** Sets the unread count of the current account's recent contact to 0. */
    void clearUnreadCount(String sessionId, SessionTypeEnum sessionType);
}
