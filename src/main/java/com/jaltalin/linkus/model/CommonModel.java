package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * A heading row of a directory list (e.g. the organization root) with the number of entries under it.
 */
public class CommonModel implements Serializable {

    private String name;
    private int count;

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
