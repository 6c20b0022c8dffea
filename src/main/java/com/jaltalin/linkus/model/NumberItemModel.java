package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One editable row of a contact: a name field or a number, with the label it shows under.
 */
public class NumberItemModel implements MultiItemEntity, Serializable {

    /** String resource naming the field or number type. */
    private int tag;
    /** The value: a number, or a name field's text. */
    private String number;
    /** 0 a field row, 1 the add row. */
    private int itemType;

    public NumberItemModel(int tag, String number, int itemType) {
        this.tag = tag;
        this.number = number;
        this.itemType = itemType;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @NonNull
    @Override
    public String toString() {
        return "NumberItemModel{tag=" + tag + ", number='" + number + "', itemType=" + itemType + "}";
    }
}
