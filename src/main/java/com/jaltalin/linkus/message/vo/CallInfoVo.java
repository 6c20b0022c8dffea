/*
 * Holds the name, peer name and online status of the party a live chat call would reach, as one
 * serializable value.
 */
package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The live chat visitor a call from a conversation would reach.
 */
public class CallInfoVo implements Serializable {
    private String name;
    private String peer_name;
    /** "offline" when the visitor has left. */
    private String online_status;

    public String getName() {
        return name;
    }

    public String getPeer_name() {
        return peer_name;
    }

    /**
     * Returns the raw text; "offline" is the only value given a meaning.
     */
    public String getOnline_status() {
        return online_status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeer_name(String peer_name) {
        this.peer_name = peer_name;
    }

    public void setOnline_status(String online_status) {
        this.online_status = online_status;
    }

    @NonNull
    @Override
    public String toString() {
        // Each string is wrapped in quotes, so a null field prints as 'null'.
        return "CallInfoVo{" +
                "name='" + name + '\'' +
                ", peer_name='" + peer_name + '\'' +
                ", online_status='" + online_status + '\'' +
                '}';
    }
}
