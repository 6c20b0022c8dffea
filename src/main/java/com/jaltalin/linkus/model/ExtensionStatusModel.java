package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The status of one extension, as the PBX pushes it (number, call status, presence) and as a list
 * row shows it (status icon and bracketed presence text).
 */
public class ExtensionStatusModel implements Serializable {

    @JSONField(alternateNames = {"ext_num"})
    private String extension;
    /** Call status: 2 busy, 4 offline, 8 ringing, 100 deleted, else idle. */
    private int status;
    @JSONField(alternateNames = {"presence_status"})
    private String presenceId;
    /** Drawable of the status icon. */
    @JSONField(serialize = false, deserialize = false)
    private int presenceSrc;
    /** Bracketed presence text shown before the presence information, e.g. "[Away] ". */
    @JSONField(serialize = false, deserialize = false)
    private String presencePrefix;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPresenceId() {
        return presenceId;
    }

    public void setPresenceId(String presenceId) {
        this.presenceId = presenceId;
    }

    public int getPresenceSrc() {
        return presenceSrc;
    }

    public void setPresenceSrc(int presenceSrc) {
        this.presenceSrc = presenceSrc;
    }

    public String getPresencePrefix() {
        return presencePrefix;
    }

    public void setPresencePrefix(String presencePrefix) {
        this.presencePrefix = presencePrefix;
    }

    @NonNull
    @Override
    public String toString() {
        return "ExtensionStatusModel{extension='" + extension + "', status=" + status + ", presenceId='"
                + presenceId + "'}";
    }
}
