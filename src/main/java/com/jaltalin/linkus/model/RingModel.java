package com.jaltalin.linkus.model;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * A ringtone the user can pick: its name and sound (null for the default one).
 */
public class RingModel {

    private String name;
    private Uri path;
    private boolean selected;

    public RingModel(String name, Uri path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public Uri getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @NonNull
    @Override
    public String toString() {
        return "RingModel{name=" + name + ", path=" + path + ", selected=" + selected + "}";
    }
}
