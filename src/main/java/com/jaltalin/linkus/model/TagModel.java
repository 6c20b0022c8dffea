package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A labelled value of a settings list (a tag and its text) and whether it is chosen.
 */
public class TagModel implements Serializable {

    /** What the value is: a string resource or a code. */
    private int tag;
    private String value;
    private boolean select;
    /** Chosen by default and not to be unchosen. */
    private boolean defaultCheck;

    public TagModel(int tag, boolean select) {
        this.tag = tag;
        this.select = select;
    }

    public TagModel(int tag, String value, boolean select) {
        this.tag = tag;
        this.value = value;
        this.select = select;
    }

    public int getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDefaultCheck() {
        return defaultCheck;
    }

    public void setDefaultCheck(boolean defaultCheck) {
        this.defaultCheck = defaultCheck;
    }

    @NonNull
    @Override
    public String toString() {
        return "TagModel{tag=" + tag + ", value=" + value + ", select=" + select + ", defaultCheck=" + defaultCheck + "}";
    }
}
