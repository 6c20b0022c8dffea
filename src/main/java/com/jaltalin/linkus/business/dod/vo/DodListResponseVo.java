/*
 * Holds one page of a dod/list answer. DodManager.loadPage has fastjson fill these fields from the
 * PBX's JSON by their snake_case names; errcode and errmsg live in ResponseVo. When the request
 * fails, loadPage returns a bare instance, so dod_list and recent_data stay null and offset stays
 * 0.
 */
package com.jaltalin.linkus.business.dod.vo;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.message.vo.ResponseVo;

import java.util.List;

/**
 * One page of the DOD list.
 */
public class DodListResponseVo extends ResponseVo {
    /**
     * Null on that bare instance, or when the answer has no dod_list, so check it before use.
     */
    private List<DodVo> dod_list;
    private RecentDodVo recent_data;
    /** -1 on the last page. */
    private int offset;

    public List<DodVo> getDod_list() {
        return dod_list;
    }

    public RecentDodVo getRecent_data() {
        return recent_data;
    }

    public int getOffset() {
        return offset;
    }

    public void setDod_list(List<DodVo> dod_list) {
        this.dod_list = dod_list;
    }

    public void setRecent_data(RecentDodVo recent_data) {
        this.recent_data = recent_data;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @NonNull
    @Override
    public String toString() {
        return "DodListResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", dod_list=" + dod_list +
                ", recent_data=" + recent_data +
                ", offset=" + offset +
                '}';
    }
}
