// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: where a search term was found in a text (end inclusive).
package com.netease.nimlib.sdk.search.model;

public class RecordHitInfo {
    public int start;
    public int end;

    public RecordHitInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
