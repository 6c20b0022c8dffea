/*
 * An immutable conference member that fastjson builds through the annotated constructor, matching
 * the JSON keys type, number and name to its parameters.
 */
package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A member of a conference room.
 */
public class ConferenceMemberModel implements Serializable {

    /** 2 an extension, 3 another number. */
    private final int type;
    private final String number;
    private final String name;

    /**
     * The fields are final and have no setters, so parsing goes through this constructor. A JSON
     * key that doesn't match a JSONField name leaves that parameter at its default, 0 or null.
     */
    @JSONCreator
    public ConferenceMemberModel(@JSONField(name = "type") int type, @JSONField(name = "number") String number,
                                 @JSONField(name = "name") String name) {
        this.type = type;
        this.number = number;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConferenceMemberModel{type=" + type + ", number='" + number + "', name='" + name + "'}";
    }
}
