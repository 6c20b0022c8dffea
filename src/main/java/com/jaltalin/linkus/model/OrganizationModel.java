/*
 * Holds one department as an int id, which is 0 until set, and a name, which is null until set.
 * Both are read and written directly, with no checks.
 */
package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * A department of the PBX's organization tree.
 */
public class OrganizationModel implements Serializable {

    private int id;
    private String name;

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
}
