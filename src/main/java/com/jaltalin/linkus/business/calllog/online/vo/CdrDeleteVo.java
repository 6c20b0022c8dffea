/*
 * Holds the ids of the deleted call records, with a getter, a setter and a toString for logging.
 */
package com.jaltalin.linkus.business.calllog.online.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * Notice that call records were deleted: their ids.
 */
public class CdrDeleteVo implements Serializable {
    /**
     * Null until set, and the setter keeps the given list itself rather than a copy.
     */
    private List<Integer> cdr_id_list;

    public List<Integer> getCdr_id_list() {
        return cdr_id_list;
    }

    public void setCdr_id_list(List<Integer> cdr_id_list) {
        this.cdr_id_list = cdr_id_list;
    }

    @NonNull
    @Override
    public String toString() {
        return "CdrDeleteVo{" +
                "cdr_id_list=" + cdr_id_list +
                '}';
    }
}
