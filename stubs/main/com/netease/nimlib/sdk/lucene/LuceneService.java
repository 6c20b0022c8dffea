// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: full-text search over the current account's stored messages.
package com.netease.nimlib.sdk.lucene;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.List;

public interface LuceneService {
    /**
     * Messages of one session whose text holds every word of query (case-insensitive), newest
     * first, one record each.
     */
    List<MsgIndexRecord> searchSessionBlock(String query, SessionTypeEnum sessionType, String sessionId);

    /**
     * One record per session with matches, newest session first: its newest match and the number of
     * matches. limit <= 0 means no limit.
     */
    List<MsgIndexRecord> searchAllSessionBlock(String query, int limit);
}
