package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * An outbound route (dial prefix) offered when calling, one row of the "route" table.
 */
@Entity(tableName = "route")
public class RouteModel implements Serializable {

    /** Row id; null until saved. */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    @JSONField(alternateNames = {"route_name"})
    private String name;
    /** Digits dialled before the number. */
    @JSONField(alternateNames = {"first_dial_pattern"})
    private String prefix;
    /** "0" a route of the PBX, "1" one the user added, "2" the custom-prefix entry. */
    private String custom;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    @NonNull
    @Override
    public String toString() {
        return "RouteModel{id=" + id + ", name='" + name + "', prefix='" + prefix + "', custom='" + custom + "'}";
    }
}
