package com.jaltalin.linkus.business.calllog.offline.vo;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Which call records of one queue are hidden from the extension: an entry of the PBX's
 * "cdr/getqueuecallloghidden" reply, also kept in the `cdr_queue_permission` table.
 */
@Entity(tableName = "cdr_queue_permission")
public class CdrQueuePermissionVo implements Serializable {
    /** The queue number. */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "key")
    private String key = "";
    /** 0 hides all records of the queue, 1 the answered ones, 2 the unanswered ones. */
    @ColumnInfo(name = "value")
    private int value;

    @NonNull
    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public void setKey(@NonNull String key) {
        this.key = key;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return "CdrQueuePermissionVo{" +
                "key='" + key + '\'' +
                ", value=" + value +
                '}';
    }
}
