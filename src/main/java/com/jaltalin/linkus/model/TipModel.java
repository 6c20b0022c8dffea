package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A tip shown in the tip bar: 0 no network, 1 not connected, 2 IM stopped, 3 conference can be
 * rejoined, 4 a call can be switched from another device, 5 messages stopped, 6 the PBX is in
 * disaster recovery.
 */
public class TipModel implements MultiItemEntity {

    /** Row of a text tip. */
    public static final int TYPE_NORMAL = 0;
    /** Row offering to switch a call from another device. */
    public static final int TYPE_CALL_SWITCH = 1;

    private final int tipType;

    public TipModel(int tipType) {
        this.tipType = tipType;
    }

    public int getTipType() {
        return tipType;
    }

    @Override
    public int getItemType() {
        return tipType == 4 ? TYPE_CALL_SWITCH : TYPE_NORMAL;
    }

    @NonNull
    @Override
    public String toString() {
        return "TipModel{tipType=" + tipType + "}";
    }
}
