/*
 * Plain bean for one device entry. VoParseUtils.parseCallDeviceVo maps every key but "call" onto
 * the fields through the setters and then sets callVo itself, so the @JSONField name takes no part
 * in that read. Because the class is Serializable, serializing a device whose callVo is set needs
 * CallVo to stay Serializable as well.
 */
package com.jaltalin.linkus.vo;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One registered device of the current extension, from the call status list ("list") the PBX
 * sends, with the call that is up on it.
 */
public class CallDeviceVo implements Serializable {
    /** "linkusmobile", "linkusweb", "linkusdesktop", "fxs", "sip", ... */
    private String device_type;
    private String device_name;
    private String device_ip;
    /**
     * The three int fields stay 0 when their key is missing from the entry.
     */
    private int linkus_cti;
    private int web_cti;
    private int teams_cti;
    /** The call on this device, or null when it is idle. */
    @JSONField(name = "call")
    private CallVo callVo;

    public String getDevice_type() {
        return device_type;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_ip() {
        return device_ip;
    }

    public int getLinkus_cti() {
        return linkus_cti;
    }

    public int getWeb_cti() {
        return web_cti;
    }

    public int getTeams_cti() {
        return teams_cti;
    }

    public CallVo getCallVo() {
        return callVo;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_ip(String device_ip) {
        this.device_ip = device_ip;
    }

    public void setLinkus_cti(int linkus_cti) {
        this.linkus_cti = linkus_cti;
    }

    public void setWeb_cti(int web_cti) {
        this.web_cti = web_cti;
    }

    public void setTeams_cti(int teams_cti) {
        this.teams_cti = teams_cti;
    }

    /**
     * VoParseUtils passes null here when the "call" value is missing, blank text, an empty array
     * or anything that is not an object.
     */
    public void setCallVo(CallVo callVo) {
        this.callVo = callVo;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the nested call through CallVo.toString, or "null" for an idle device.
        return "CallDeviceVo{" +
                "device_type='" + device_type + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_ip='" + device_ip + '\'' +
                ", linkus_cti=" + linkus_cti +
                ", web_cti=" + web_cti +
                ", teams_cti=" + teams_cti +
                ", callVo=" + callVo +
                '}';
    }
}
