package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * A group of extensions defined on the PBX.
 */
public class ExtGroupModel implements Serializable {

    private int id;
    private String name;
    /** How many extensions the group has. */
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
