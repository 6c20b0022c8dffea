package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A call record as the SDK keeps it (its JSON "data" rows).
 */
public class CdrModel implements Serializable {

    private long id;
    /** Calling number. */
    private String caller;
    /** Called number. */
    private String callee;
    /** Name the caller came with. */
    private String callerName;
    /** When the call started, in ms. */
    private long startTime;
    /** Talk time in seconds. */
    private String billableseconds;
    /** "callout", "answer", "noanswer" or another result. */
    private String status;
    /** PBX linked id of the call. */
    private String linkedid;
    /** Why the call came, e.g. "boss_extension". */
    private String reasonpartya;
    /** Call quality report as JSON. */
    private String callReport;
    /** "Conference" for a conference call. */
    private String conference;
    /** Queue the call came through. */
    private String fromqueue;
    /** Kind of call: "Inbound", "Outbound" or "Internal". */
    private String userField;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getBillableseconds() {
        return billableseconds;
    }

    public void setBillableseconds(String billableseconds) {
        this.billableseconds = billableseconds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLinkedid() {
        return linkedid;
    }

    public void setLinkedid(String linkedid) {
        this.linkedid = linkedid;
    }

    public String getReasonpartya() {
        return reasonpartya;
    }

    public void setReasonpartya(String reasonpartya) {
        this.reasonpartya = reasonpartya;
    }

    public String getCallReport() {
        return callReport;
    }

    public void setCallReport(String callReport) {
        this.callReport = callReport;
    }

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public String getFromqueue() {
        return fromqueue;
    }

    public void setFromqueue(String fromqueue) {
        this.fromqueue = fromqueue;
    }

    public String getUserField() {
        return userField;
    }

    public void setUserField(String userField) {
        this.userField = userField;
    }

    /**
     * True for a call between two extensions.
     */
    public boolean isInternalCall() {
        return "Internal".equalsIgnoreCase(userField);
    }

    @NonNull
    @Override
    public String toString() {
        return "CdrModel{id=" + id + ", caller='" + caller + "', callee='" + callee + "', status='" + status
                + "', startTime=" + startTime + ", linkedid='" + linkedid + "'}";
    }
}
