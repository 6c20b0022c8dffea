package com.jaltalin.linkus.business.calllog.online.process;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * One choice of the queue call record process popup: its icon, its label and the process result
 * it stands for ("unprocessed", "processing" or "processed").
 */
public class ProcessVo {
    @DrawableRes
    private final int ivRes;
    @StringRes
    private final int nameRes;
    private final String value;

    public ProcessVo(@DrawableRes int ivRes, @StringRes int nameRes, String value) {
        this.ivRes = ivRes;
        this.nameRes = nameRes;
        this.value = value;
    }

    @DrawableRes
    public int getIvRes() {
        return ivRes;
    }

    @StringRes
    public int getNameRes() {
        return nameRes;
    }

    public String getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProcessVo{" +
                "ivRes=" + ivRes +
                ", nameRes=" + nameRes +
                ", value='" + value + '\'' +
                '}';
    }
}
