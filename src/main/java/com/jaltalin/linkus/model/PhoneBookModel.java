package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A phonebook of the PBX that company contacts belong to.
 */
public class PhoneBookModel implements Serializable {

    private int id;
    private String name;
    /** How many contacts the phonebook holds. */
    private int total;
    /** What the user may do with the phonebook: 2 read only. */
    private int permission;
    /** "sel_all" when every extension is a member. */
    private String member_select;
    /** Source of a CRM or database phonebook, e.g. "sql_mssql"; empty for a plain one. */
    private String tag;
    /** 1 when the phonebook's source is connected. */
    private int status;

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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getMember_select() {
        return member_select;
    }

    public void setMember_select(String member_select) {
        this.member_select = member_select;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @NonNull
    @Override
    public String toString() {
        return "PhoneBookModel{id=" + id + ", name='" + name + "', total=" + total + ", permission=" + permission
                + ", member_select='" + member_select + "', tag='" + tag + "', status=" + status + "}";
    }
}
