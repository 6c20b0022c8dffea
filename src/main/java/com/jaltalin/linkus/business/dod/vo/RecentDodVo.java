/*
 * Holds the recent_data of a dod/list page. Fastjson fills dod_number from that object, and the
 * whole value is null when the answer leaves it out.
 */
package com.jaltalin.linkus.business.dod.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The DOD used last.
 */
public class RecentDodVo implements Serializable {
    private String dod_number;

    public String getDod_number() {
        return dod_number;
    }

    public void setDod_number(String dod_number) {
        this.dod_number = dod_number;
    }

    @NonNull
    @Override
    public String toString() {
        return "RecentDodVo{" +
                "dod_number='" + dod_number + '\'' +
                '}';
    }
}
