/*
 * Holds the update check's answer as four independent values set only through setters, with no
 * constructor arguments and no checks. Each field stays null or false until set, so an instance
 * whose needToUpdate was never set reads as no update needed.
 */
package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A newer app version offered by the update check.
 */
public class UpdateMsgModel implements Serializable {

    /**
     * Version text stored as given; nothing here compares it with the installed version.
     */
    private String latestVersion;
    /** What the version brings. */
    private String description;
    private String downloadFileUrl;
    /** The offered version is newer than the installed one. */
    private boolean needToUpdate;

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadFileUrl() {
        return downloadFileUrl;
    }

    public void setDownloadFileUrl(String downloadFileUrl) {
        this.downloadFileUrl = downloadFileUrl;
    }

    public boolean isNeedToUpdate() {
        return needToUpdate;
    }

    public void setNeedToUpdate(boolean needToUpdate) {
        this.needToUpdate = needToUpdate;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a one-line text of all four fields, with unset ones shown as "null" or false.
        return "UpdateMsgModel{latestVersion=" + latestVersion + ", description=" + description + ", downloadFileUrl=" + downloadFileUrl + ", needToUpdate=" + needToUpdate + "}";
    }
}
