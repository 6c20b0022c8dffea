/*
 * Adds the total match count and this page's records to the errcode and errmsg inherited from
 * ResponseVo, and toString prints all four for logging.
 */
package com.jaltalin.linkus.business.calllog.online.vo;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.message.vo.ResponseVo;

import java.util.List;

/**
 * Reply of "cdr/searchpersonal": one page of call records.
 */
public class CdrResponseVo extends ResponseVo {
    /** Records matching the search, over all pages. */
    private int total_number;
    /** This page's records. */
    private List<CdrOnlineVo> personal_cdr_list;

    /**
     * Counts every page, so it can be larger than this page's list: for example, 45 matches
     * fetched 20 at a time give 45 here but at most 20 records per reply.
     */
    public int getTotal_number() {
        return total_number;
    }

    /**
     * Null until set, so callers should check before iterating.
     */
    public List<CdrOnlineVo> getPersonal_cdr_list() {
        return personal_cdr_list;
    }

    public void setTotal_number(int total_number) {
        this.total_number = total_number;
    }

    public void setPersonal_cdr_list(List<CdrOnlineVo> personal_cdr_list) {
        this.personal_cdr_list = personal_cdr_list;
    }

    @NonNull
    @Override
    public String toString() {
        return "CdrResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", total_number=" + total_number +
                ", personal_cdr_list=" + personal_cdr_list +
                '}';
    }
}
