/*
 * Holds one DOD row, filled by fastjson from each dod_list element and, in DodManager.refresh,
 * from the dod/global answer itself. DiffDodCallback takes trunk_inline_id with dod_number as a
 * row's identity, and label with dod_name as its content. A new DodVo has null strings and zero
 * ids, which makes it the follow-system entry DodManager holds before the PBX answers.
 */
package com.jaltalin.linkus.business.dod.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * One outbound caller number (DOD) the extension may call out with.
 */
public class DodVo implements Serializable {
    /** The outbound caller number; "follow_system" for the entry that keeps the default. */
    private String dod_number;
    private String dod_name;
    private String label;
    /**
     * DodManager.saveDod sends this unchanged to dod/setglobal, except that it sends 0 for the
     * follow-system entry.
     */
    private int trunk_id;
    /** 0 for the "follow system" entry. */
    private int trunk_inline_id;

    public String getDod_number() {
        return dod_number;
    }

    public String getDod_name() {
        return dod_name;
    }

    public String getLabel() {
        return label;
    }

    public int getTrunk_id() {
        return trunk_id;
    }

    public int getTrunk_inline_id() {
        return trunk_inline_id;
    }

    public void setDod_number(String dod_number) {
        this.dod_number = dod_number;
    }

    public void setDod_name(String dod_name) {
        this.dod_name = dod_name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTrunk_id(int trunk_id) {
        this.trunk_id = trunk_id;
    }

    public void setTrunk_inline_id(int trunk_inline_id) {
        this.trunk_inline_id = trunk_inline_id;
    }

    @NonNull
    @Override
    public String toString() {
        return "DodVo{" +
                "dod_number='" + dod_number + '\'' +
                ", dod_name='" + dod_name + '\'' +
                ", label='" + label + '\'' +
                ", trunk_id=" + trunk_id +
                ", trunk_inline_id=" + trunk_inline_id +
                '}';
    }
}
