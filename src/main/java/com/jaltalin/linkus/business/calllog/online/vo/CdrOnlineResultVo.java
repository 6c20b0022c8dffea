/*
 * Bundles one page load's result code, records and last-page flag. Success is worked out from the
 * code rather than stored, and the no-argument constructor with the setters lets the fields be
 * filled one by one.
 */
package com.jaltalin.linkus.business.calllog.online.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * Outcome of loading a page of online call records: a code (0 on success), the records, and
 * whether the last page has been reached.
 */
public class CdrOnlineResultVo implements Serializable {
    private int code;
    private List<CdrOnlineVo> cdrOnlineVoList;
    /**
     * Defaults to false, meaning more pages may follow.
     */
    private boolean end;

    public CdrOnlineResultVo() {
    }

    public CdrOnlineResultVo(int code, List<CdrOnlineVo> cdrOnlineVoList, boolean end) {
        this.code = code;
        // The list is kept as given, not copied, and may be null.
        this.cdrOnlineVoList = cdrOnlineVoList;
        this.end = end;
    }

    /**
     * Only code 0 counts as success, so -1 or 1 both give false; a fresh no-argument instance
     * keeps code 0 and reports success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public List<CdrOnlineVo> getCdrOnlineVoList() {
        return cdrOnlineVoList;
    }

    public boolean isEnd() {
        return end;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCdrOnlineVoList(List<CdrOnlineVo> cdrOnlineVoList) {
        this.cdrOnlineVoList = cdrOnlineVoList;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    @NonNull
    @Override
    public String toString() {
        return "CdrOnlineResultVo{" +
                "code=" + code +
                ", cdrOnlineVoList=" + cdrOnlineVoList +
                ", end=" + end +
                '}';
    }
}
