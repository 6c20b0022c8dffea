/*
 * A Room entity with one integer key and one boolean flag. Room reads and writes the id and
 * msg_silent columns through the getter and setter pairs, and toString prints both values.
 */
package com.jaltalin.linkus.business.setting.silent;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * The single row (id 0) of the `silent` table: whether message notifications are silenced.
 */
@Entity(tableName = "silent")
public class SilentVo implements Serializable {
    @PrimaryKey
    @ColumnInfo(name = "id")
    private int id;
    @ColumnInfo(name = "msg_silent")
    private boolean msg_silent;

    public int getId() {
        return id;
    }

    public boolean getMsg_silent() {
        return msg_silent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsg_silent(boolean msg_silent) {
        this.msg_silent = msg_silent;
    }

    @NonNull
    @Override
    public String toString() {
        return "SilentVo{" +
                "id=" + id +
                ", msg_silent=" + msg_silent +
                '}';
    }
}
