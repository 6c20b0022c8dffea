package com.jaltalin.linkus.manager.callState.model;

import androidx.annotation.NonNull;

/**
 * A call state change reported by the SIP stack.
 */
public class SipStatusModel {

    /** Context the event came with. */
    private Object object;
    private int callId;
    private String callNumber;
    /** 0 null, 1 calling, 2 incoming, 3 ringing, 4 connecting, 5 connected, 6 hung up. */
    private int status;
    /** SIP status code. */
    private int statusCode;
    private String sipCallId;
    /** What the PBX did, e.g. a status text to keep on the call. */
    private String callStatus;
    /** Caller ID the PBX switched the call to. */
    private String newCallerId;
    private String newCallerName;
    /** 1 when a missed call must not be reported. */
    private int dontShowMisscall;
    /** Quality report of an ended call. */
    private CallReportModel callReportModel;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public void setSipCallId(String sipCallId) {
        this.sipCallId = sipCallId;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public String getNewCallerId() {
        return newCallerId;
    }

    public void setNewCallerId(String newCallerId) {
        this.newCallerId = newCallerId;
    }

    public String getNewCallerName() {
        return newCallerName;
    }

    public void setNewCallerName(String newCallerName) {
        this.newCallerName = newCallerName;
    }

    public int getDontShowMisscall() {
        return dontShowMisscall;
    }

    public void setDontShowMisscall(int dontShowMisscall) {
        this.dontShowMisscall = dontShowMisscall;
    }

    public CallReportModel getCallReportModel() {
        return callReportModel;
    }

    public void setCallReportModel(CallReportModel callReportModel) {
        this.callReportModel = callReportModel;
    }

    @NonNull
    @Override
    public String toString() {
        return "SipStatusModel{callId=" + callId + ", callNumber='" + callNumber + "', status=" + status
                + ", statusCode=" + statusCode + ", sipCallId='" + sipCallId + "', callStatus='" + callStatus
                + "', newCallerId='" + newCallerId + "', dontShowMisscall=" + dontShowMisscall + "}";
    }
}
