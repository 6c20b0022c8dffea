package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A contact picked in a member picker (e.g. for a conference).
 */
public class SelectedModel implements Serializable {

    /** 0 an extension, else another contact or number. */
    private int itemType;
    private String name;
    private String number;
    /** Avatar (photo JSON) shown in the selection bar. */
    private String photoUri;

    public SelectedModel(int itemType, String name, String number, String photoUri) {
        this.itemType = itemType;
        this.name = name;
        this.number = number;
        this.photoUri = photoUri;
    }

    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    @NonNull
    @Override
    public String toString() {
        return "SelectedModel{itemType=" + itemType + ", name='" + name + "', number='" + number + "'}";
    }
}
