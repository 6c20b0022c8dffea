package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * An option of the message notification setting ("0" or "1") and whether it is the chosen one.
 */
public class MsgNotifyOptionModel implements Serializable {

    private String option;
    private boolean checked;

    public MsgNotifyOptionModel(String option, boolean checked) {
        this.option = option;
        this.checked = checked;
    }

    public String getOption() {
        return option;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @NonNull
    @Override
    public String toString() {
        return "MsgNotifyOptionModel{option=" + option + ", checked=" + checked + "}";
    }
}
