/*
 * Plain bean for one S-series presence. It holds the presence's identity, presence text, DND and
 * two ringing priorities. It also holds three forward blocks (always, no answer and busy), each a
 * switch string followed by the same seven destination fields, named with the prefixes a, n and b.
 * Every member is a direct getter or setter with no checks or conversion, so any string, including
 * null, is stored as given. toString prints a fixed subset of the fields.
 */
package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * One presence of an S-series PBX extension with its call forwarding and ringing settings, as the
 * SDK reports it.
 */
public class PresenceModel implements Serializable {

    /** Id under which the presence is kept; null until saved. */
    private Long id;
    /**
     * extid and extension are kept as separate strings; nothing in the class ties one to the
     * other.
     */
    private String extid;
    private String extension;
    /** Which presence this is. */
    private String presenceid;
    /** The extension's current presence id. */
    private String currentid;
    /** Presence text the user wrote. */
    private String stateinfo;
    /**
     * dnd is kept as an unparsed string, like the forward switches.
     */
    private String dnd;
    /** What rings first. */
    private String ringingpriority1;
    /** What rings next. */
    private String ringingpriority2;
    /** Always forward: "yes" or "no", then its destination (type, number, extension, prefix, queue, ring group, IVR). */
    private String alwaysforward;
    /**
     * Fields starting with "a" belong to the always forward. Nothing here keeps only the field
     * named by atransferto filled, so all seven can hold values at once.
     */
    private String atransferto;
    private String atransfernum;
    private String atransferext;
    private String atransferprefix;
    private String atransferqueue;
    private String atransferringgroup;
    private String atransferivr;
    /** No-answer forward, as above. */
    private String noanswerforward;
    /**
     * Fields starting with "n" hold the no-answer forward's destination, in the same layout as the
     * always block.
     */
    private String ntransferto;
    private String ntransfernum;
    private String ntransferext;
    private String ntransferprefix;
    private String ntransferqueue;
    private String ntransferringgroup;
    private String ntransferivr;
    /** Busy forward, as above. */
    private String busyforward;
    /**
     * Fields starting with "b" hold the busy forward's destination, in the same layout again.
     */
    private String btransferto;
    private String btransfernum;
    private String btransferext;
    private String btransferprefix;
    private String btransferqueue;
    private String btransferringgroup;
    private String btransferivr;

    /**
     * id is a boxed Long and stays null until set. Unboxing it to a long before it is set throws
     * NullPointerException, and comparing two ids needs equals, not ==.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExtid() {
        return extid;
    }

    public void setExtid(String extid) {
        this.extid = extid;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPresenceid() {
        return presenceid;
    }

    public void setPresenceid(String presenceid) {
        this.presenceid = presenceid;
    }

    public String getCurrentid() {
        return currentid;
    }

    public void setCurrentid(String currentid) {
        this.currentid = currentid;
    }

    public String getStateinfo() {
        return stateinfo;
    }

    public void setStateinfo(String stateinfo) {
        this.stateinfo = stateinfo;
    }

    public String getDnd() {
        return dnd;
    }

    public void setDnd(String dnd) {
        this.dnd = dnd;
    }

    public String getRingingpriority1() {
        return ringingpriority1;
    }

    public void setRingingpriority1(String ringingpriority1) {
        this.ringingpriority1 = ringingpriority1;
    }

    public String getRingingpriority2() {
        return ringingpriority2;
    }

    public void setRingingpriority2(String ringingpriority2) {
        this.ringingpriority2 = ringingpriority2;
    }

    /**
     * The setter accepts any string. The "yes" or "no" value is kept only by whatever sets it.
     */
    public String getAlwaysforward() {
        return alwaysforward;
    }

    public void setAlwaysforward(String alwaysforward) {
        this.alwaysforward = alwaysforward;
    }

    /**
     * atransferto names the kind of destination. The number, extension, queue, ring group or IVR
     * fields hold the target itself.
     */
    public String getAtransferto() {
        return atransferto;
    }

    public void setAtransferto(String atransferto) {
        this.atransferto = atransferto;
    }

    public String getAtransfernum() {
        return atransfernum;
    }

    public void setAtransfernum(String atransfernum) {
        this.atransfernum = atransfernum;
    }

    public String getAtransferext() {
        return atransferext;
    }

    public void setAtransferext(String atransferext) {
        this.atransferext = atransferext;
    }

    public String getAtransferprefix() {
        return atransferprefix;
    }

    public void setAtransferprefix(String atransferprefix) {
        this.atransferprefix = atransferprefix;
    }

    public String getAtransferqueue() {
        return atransferqueue;
    }

    public void setAtransferqueue(String atransferqueue) {
        this.atransferqueue = atransferqueue;
    }

    public String getAtransferringgroup() {
        return atransferringgroup;
    }

    public void setAtransferringgroup(String atransferringgroup) {
        this.atransferringgroup = atransferringgroup;
    }

    public String getAtransferivr() {
        return atransferivr;
    }

    public void setAtransferivr(String atransferivr) {
        this.atransferivr = atransferivr;
    }

    public String getNoanswerforward() {
        return noanswerforward;
    }

    public void setNoanswerforward(String noanswerforward) {
        this.noanswerforward = noanswerforward;
    }

    public String getNtransferto() {
        return ntransferto;
    }

    public void setNtransferto(String ntransferto) {
        this.ntransferto = ntransferto;
    }

    public String getNtransfernum() {
        return ntransfernum;
    }

    public void setNtransfernum(String ntransfernum) {
        this.ntransfernum = ntransfernum;
    }

    public String getNtransferext() {
        return ntransferext;
    }

    public void setNtransferext(String ntransferext) {
        this.ntransferext = ntransferext;
    }

    public String getNtransferprefix() {
        return ntransferprefix;
    }

    public void setNtransferprefix(String ntransferprefix) {
        this.ntransferprefix = ntransferprefix;
    }

    public String getNtransferqueue() {
        return ntransferqueue;
    }

    public void setNtransferqueue(String ntransferqueue) {
        this.ntransferqueue = ntransferqueue;
    }

    public String getNtransferringgroup() {
        return ntransferringgroup;
    }

    public void setNtransferringgroup(String ntransferringgroup) {
        this.ntransferringgroup = ntransferringgroup;
    }

    public String getNtransferivr() {
        return ntransferivr;
    }

    public void setNtransferivr(String ntransferivr) {
        this.ntransferivr = ntransferivr;
    }

    public String getBusyforward() {
        return busyforward;
    }

    public void setBusyforward(String busyforward) {
        this.busyforward = busyforward;
    }

    public String getBtransferto() {
        return btransferto;
    }

    public void setBtransferto(String btransferto) {
        this.btransferto = btransferto;
    }

    public String getBtransfernum() {
        return btransfernum;
    }

    public void setBtransfernum(String btransfernum) {
        this.btransfernum = btransfernum;
    }

    public String getBtransferext() {
        return btransferext;
    }

    public void setBtransferext(String btransferext) {
        this.btransferext = btransferext;
    }

    public String getBtransferprefix() {
        return btransferprefix;
    }

    public void setBtransferprefix(String btransferprefix) {
        this.btransferprefix = btransferprefix;
    }

    public String getBtransferqueue() {
        return btransferqueue;
    }

    public void setBtransferqueue(String btransferqueue) {
        this.btransferqueue = btransferqueue;
    }

    public String getBtransferringgroup() {
        return btransferringgroup;
    }

    public void setBtransferringgroup(String btransferringgroup) {
        this.btransferringgroup = btransferringgroup;
    }

    public String getBtransferivr() {
        return btransferivr;
    }

    public void setBtransferivr(String btransferivr) {
        this.btransferivr = btransferivr;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out extid, dnd, the ringing priorities and every destination field, so presences
        // that differ only in where they forward print the same.
        return "PresenceModel{id=" + id + ", extension='" + extension + "', presenceid='" + presenceid
                + "', currentid='" + currentid + "', stateinfo='" + stateinfo + "', alwaysforward='" + alwaysforward
                + "', noanswerforward='" + noanswerforward + "', busyforward='" + busyforward + "'}";
    }
}
