package com.jaltalin.linkus.im;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The push payload of the IM messages the user sends: the session the receiver's tap on the push
 * opens. "sessionID" is the sender's account for a one-to-one message (the receiver's session with
 * the sender) or the team id; "type" is 1 for one-to-one, 2 for a team. PushHandler and
 * WelcomeActivity read it back.
 */
public class NimPushContentProvider {

    public static final int PUSH_TYPE_P2P = 1;
    public static final int PUSH_TYPE_TEAM = 2;

    /** The payload of message, or null for a message of no session. */
    public Map<String, Object> getPushPayload(IMMessage message) {
        if (message == null || message.getSessionType() == null || message.getSessionType() == SessionTypeEnum.None) {
            return null;
        }
        Map<String, Object> payload = new HashMap<>();
        if (message.getSessionType() == SessionTypeEnum.Team) {
            payload.put("sessionID", message.getSessionId());
            payload.put("type", PUSH_TYPE_TEAM);
        } else {
            payload.put("sessionID", message.getFromAccount());
            payload.put("type", PUSH_TYPE_P2P);
        }
        return payload;
    }
}
