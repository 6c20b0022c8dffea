package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The versions of the PBX data synced so far, the one row of the "common_version" table.
 */
@Entity(tableName = "common_version")
public class CommonVersionModel {

    /** The one row is row 1. */
    @PrimaryKey
    private int id = 1;
    /** Last extension list version synced. */
    private int extVersion;
    /** Last deleted-extensions version synced. */
    private int extMaxDelVersion;
    /** Version of the extension groups, e.g. "0-0-0-0-0". */
    private String groupVersion;
    /** Version of the organization tree. */
    private String orgVersion;
    /** Whether the organization root is shown. */
    private int enbOrganizationRoot;
    /** Version of the phonebooks. */
    private String pbVersion;
    /** Whether the phonebooks reached their limit. */
    private int pbReachLimit;
    private int permissionVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExtVersion() {
        return extVersion;
    }

    public void setExtVersion(int extVersion) {
        this.extVersion = extVersion;
    }

    public int getExtMaxDelVersion() {
        return extMaxDelVersion;
    }

    public void setExtMaxDelVersion(int extMaxDelVersion) {
        this.extMaxDelVersion = extMaxDelVersion;
    }

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }

    public String getOrgVersion() {
        return orgVersion;
    }

    public void setOrgVersion(String orgVersion) {
        this.orgVersion = orgVersion;
    }

    public int getEnbOrganizationRoot() {
        return enbOrganizationRoot;
    }

    public void setEnbOrganizationRoot(int enbOrganizationRoot) {
        this.enbOrganizationRoot = enbOrganizationRoot;
    }

    public String getPbVersion() {
        return pbVersion;
    }

    public void setPbVersion(String pbVersion) {
        this.pbVersion = pbVersion;
    }

    public int getPbReachLimit() {
        return pbReachLimit;
    }

    public void setPbReachLimit(int pbReachLimit) {
        this.pbReachLimit = pbReachLimit;
    }

    public int getPermissionVersion() {
        return permissionVersion;
    }

    public void setPermissionVersion(int permissionVersion) {
        this.permissionVersion = permissionVersion;
    }

    @NonNull
    @Override
    public String toString() {
        return "CommonVersionModel{extVersion=" + extVersion + ", extMaxDelVersion=" + extMaxDelVersion
                + ", groupVersion='" + groupVersion + "', orgVersion='" + orgVersion + "', enbOrganizationRoot="
                + enbOrganizationRoot + ", pbVersion='" + pbVersion + "', pbReachLimit=" + pbReachLimit
                + ", permissionVersion=" + permissionVersion + "}";
    }
}
