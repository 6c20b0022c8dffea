/*
 * Holds one queue from a transfer-options reply; the name is the only value it carries.
 */
package com.jaltalin.linkus.message.transfer.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A queue a conversation can be transferred to.
 */
public class QueueVo implements Serializable {
    /**
     * Stays null until set.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return "QueueVo{" +
                "name='" + name + '\'' +
                '}';
    }
}
