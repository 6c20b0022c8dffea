/*
 * Describes one DID a message can be sent from: its numeric id, the number itself, and the name
 * and type of the channel it belongs to.
 */
package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * One number (DID) a message can be sent from.
 */
public class DidVo implements Serializable {
    /**
     * The id that DidsResponseVo.last_selected_did refers to when it records the DID chosen last
     * time.
     */
    private int id;
    private String did_number;
    /** Name of the channel the number belongs to. */
    private String omnichannel;
    /**
     * The kind of channel, stored next to its name; no set of allowed values is enforced here.
     */
    private String omnichannel_type;

    public int getId() {
        return id;
    }

    public String getDid_number() {
        return did_number;
    }

    public String getOmnichannel() {
        return omnichannel;
    }

    public String getOmnichannel_type() {
        return omnichannel_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDid_number(String did_number) {
        this.did_number = did_number;
    }

    public void setOmnichannel(String omnichannel) {
        this.omnichannel = omnichannel;
    }

    public void setOmnichannel_type(String omnichannel_type) {
        this.omnichannel_type = omnichannel_type;
    }

    @NonNull
    @Override
    public String toString() {
        // The id prints bare and the strings print in quotes, so a null string shows as 'null'.
        return "DidVo{" +
                "id=" + id +
                ", did_number='" + did_number + '\'' +
                ", omnichannel='" + omnichannel + '\'' +
                ", omnichannel_type='" + omnichannel_type + '\'' +
                '}';
    }
}
