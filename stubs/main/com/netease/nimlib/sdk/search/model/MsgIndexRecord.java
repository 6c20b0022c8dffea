// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: a full-text search result: one matching message, or a session with its number of matching messages.
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgIndexRecord {
    private final IMMessage message;
    private final String query;
    private final int count;
    private final List<RecordHitInfo> hitInfo;

    /** message: the (newest) matching message; count: how many messages of its session matched. */
    public MsgIndexRecord(IMMessage message, String query, int count, List<RecordHitInfo> hitInfo) {
        this.message = message;
        this.query = query;
        this.count = count;
        this.hitInfo = hitInfo;
    }

    public IMMessage getMessage() {
        return message;
    }

    public String getSessionId() {
        return message.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return message.getSessionType();
    }

    public long getTime() {
        return message.getTime();
    }

    /** Text of the matching message. */
    public String getText() {
        return message.getContent();
    }

    public String getQuery() {
        return query;
    }

    public int getCount() {
        return count;
    }

    /** Copies of the hits in getText(), so callers may shift them. */
    public List<RecordHitInfo> cloneHitInfo() {
        List<RecordHitInfo> copy = new ArrayList<>();
        for (RecordHitInfo hit : hitInfo) {
            copy.add(new RecordHitInfo(hit.start, hit.end));
        }
        return copy;
    }
}
