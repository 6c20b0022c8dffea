package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * A forward destination of another kind (queue, ring group, IVR...) offered by an S-series PBX.
 */
public class PresenceOtherData implements Serializable {

    /** Kind of destination, e.g. a queue or an IVR. */
    private String type;
    private String number;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
