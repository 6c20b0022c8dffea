package com.jaltalin.linkus.business.dod.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The extension's DOD setting for all outbound calls.
 */
public class GlobalDodVo implements Serializable {
    /** The DOD set for all calls; empty when calls follow the system. */
    public String dod_number;
    /** 1 when the extension may choose its DOD. */
    private int enb_set_dod;

    public int getEnb_set_dod() {
        return enb_set_dod;
    }

    public void setEnb_set_dod(int enb_set_dod) {
        this.enb_set_dod = enb_set_dod;
    }

    @NonNull
    @Override
    public String toString() {
        return "GlobalDodVo{" +
                "dod_number='" + dod_number + '\'' +
                ", enb_set_dod=" + enb_set_dod +
                '}';
    }
}
