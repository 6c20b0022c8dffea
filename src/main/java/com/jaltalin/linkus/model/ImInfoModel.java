package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * The IM account of the logged-in user, parsed from the SDK's IM info JSON and kept (encrypted)
 * in preferences.
 */
public class ImInfoModel implements Serializable {

    /** Id of the user on the IM cloud. */
    private String imId;
    private String imToken;
    private String imAppkey;
    private String imType;
    /** Whether IM is on for this PBX. */
    private String imStatus;
    /** How long a sent message can be recalled. */
    private String imRevokeTime;
    /** Largest file IM may send. */
    private String imfilesize;

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getImAppkey() {
        return imAppkey;
    }

    public void setImAppkey(String imAppkey) {
        this.imAppkey = imAppkey;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getImStatus() {
        return imStatus;
    }

    public void setImStatus(String imStatus) {
        this.imStatus = imStatus;
    }

    public String getImRevokeTime() {
        return imRevokeTime;
    }

    public void setImRevokeTime(String imRevokeTime) {
        this.imRevokeTime = imRevokeTime;
    }

    public String getImfilesize() {
        return imfilesize;
    }

    public void setImfilesize(String imfilesize) {
        this.imfilesize = imfilesize;
    }
}
