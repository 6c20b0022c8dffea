package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A call the app was told about, one row of the "linkedid" table: used to drop repeated call
 * notices and to remember what became of the call.
 */
@Entity(tableName = "linkedid")
public class LinkedIdModel {

    @PrimaryKey(autoGenerate = true)
    private Long id;
    /** PBX linked id of the call. */
    @ColumnInfo(name = "linked_id")
    private String linkedId;
    /** PBX start time; one linked id can recur, the pair names one call. */
    private long startTimestamp;
    /** 0 new, 1 answered here, 2 rejected here, 3 ended otherwise. */
    private int state;
    /** 1 once a missed-call notification was shown. */
    private int noticationStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getNoticationStatus() {
        return noticationStatus;
    }

    public void setNoticationStatus(int noticationStatus) {
        this.noticationStatus = noticationStatus;
    }

    @NonNull
    @Override
    public String toString() {
        return "LinkedIdModel{id=" + id + ", linkedId='" + linkedId + "', startTimestamp=" + startTimestamp
                + ", state=" + state + ", noticationStatus=" + noticationStatus + "}";
    }
}
