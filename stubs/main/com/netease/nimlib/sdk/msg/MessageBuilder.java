// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: creates messages to send (text, file) or to point at a session (empty).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** A message with no content that only names a session and a time (to open that session). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return ImStore.newMessage(sessionId, sessionType, null, null, time);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return ImStore.newMessage(sessionId, sessionType, text, null, System.currentTimeMillis());
    }

    /** A file message; its content is the display name. */
    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        FileAttachment attachment = new FileAttachment(file, displayName);
        return ImStore.newMessage(sessionId, sessionType, attachment.getDisplayName(), attachment,
                System.currentTimeMillis());
    }
}
