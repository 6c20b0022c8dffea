/*
 * Holds a name, a number and a read flag behind plain getters and setters, and prints all three in
 * toString.
 */
package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Whether one member of a group voicemail has listened to a message.
 */
public class GVReadStatusModel implements Serializable {

    private String name;
    private String number;
    /**
     * False until setRead is called, so a new instance counts as unread.
     */
    private boolean read;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @NonNull
    @Override
    public String toString() {
        // Name and number are not quoted, so a null prints as the bare word null.
        return "GVReadStatusModel{name=" + name + ", number=" + number + ", read=" + read + "}";
    }
}
