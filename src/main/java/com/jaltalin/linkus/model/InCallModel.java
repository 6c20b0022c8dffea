package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * One call of the call list: the peer, the SIP and PBX ids, and the call's state (answered, held,
 * muted, recorded, video, conference).
 */
public class InCallModel implements Serializable {
    /** SIP stack's id of the call; -1 until the SDK gives one. */
    private int callId = -1;
    /** Name shown for the peer. */
    private String callName;
    /** Number of the peer. */
    private String callNumber;
    /** Trunk or prefix the call goes through. */
    private String trunk;
    private String company;
    /** Contact the number matched: ExtensionModel, ContactsModel, MobileContactModel, ExternalModel or a remote match. */
    private Object object;
    /** 0 null, 1 calling, 2 incoming, 3 ringing, 4 connecting, 5 connected, 6 hung up. */
    private int callState;
    /** What the user or the PBX did last, e.g. "answer". */
    private String callStatus;
    private int callType;
    /** Id of the local call log row. */
    private String cdrId;
    /** PBX linked id of the call. */
    private String linkedId;
    /** PBX start time of the call. */
    private long startTimestamp;
    /** When the call was created here, in ms. */
    private long incomeTime;
    /** When the call connected, in ms; 0 until then. */
    private long startTime;
    private String sipCallId;
    /** Caller ID the PBX switched the call to. */
    private String newCallerId;
    /** Conference id; empty for a normal call. */
    private String confId;
    /** Admin number of the conference. */
    private String confAdmin;
    /** Unique id of a call switched from another device. */
    private String unique;
    private String specialcall;
    /** Door-phone preview: "auto", "manual" or empty. */
    private String previewStatus;
    /** CallMode ordinal. */
    private int videoStatus;
    /** Zoom of the remote video. */
    private float scaleXY;
    /** Video window id. */
    private int winId;
    private boolean showRemoteSmall;
    /** Hold state of a conference member: 0 not held. */
    private int holdStatus;
    /** When the call was put on hold, in ms; 0 when not held. */
    private long holdStartTime;
    private String webConferenceId;
    private String webChannelId;
    private String deviceUri;
    /** The user answered the call. */
    private boolean answer;
    private boolean autoAnswer;
    private boolean callOut;
    private boolean hold;
    private boolean mute;
    private boolean record;
    private boolean recordAble;
    private boolean alwaysDisableRecord;
    /** Second leg of an attended transfer. */
    private boolean transfer;
    private boolean multiparty;
    /** Paging or intercom call. */
    private boolean inBroadcast;

    /**
     * An incoming or outgoing call.
     */
    public InCallModel(int callId, String callName, String callNumber, String trunk) {
        this.callId = callId;
        this.callName = callName;
        this.callNumber = callNumber;
        this.trunk = trunk;
    }

    /**
     * A new outgoing leg whose call id the SDK gives later.
     */
    public InCallModel(String callName, String callNumber, String trunk) {
        this(-1, callName, callNumber, trunk);
    }

    /**
     * A call known so far only by its peer's number (for a conference, its admin), e.g. from a
     * push notice.
     */
    public InCallModel(int callId, String callNumber) {
        this.callId = callId;
        this.callNumber = callNumber;
        this.confAdmin = callNumber;
    }

    /**
     * An incoming conference call.
     */
    public InCallModel(int callId, String confId, String callName, String callNumber, String trunk, String confAdmin) {
        this(callId, callName, callNumber, trunk);
        this.confId = confId;
        this.confAdmin = confAdmin;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public void setTrunk(String trunk) {
        this.trunk = trunk;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getCdrId() {
        return cdrId;
    }

    public void setCdrId(String cdrId) {
        this.cdrId = cdrId;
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

    public void setIncomeTime(long incomeTime) {
        this.incomeTime = incomeTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public void setSipCallId(String sipCallId) {
        this.sipCallId = sipCallId;
    }

    public String getNewCallerId() {
        return newCallerId;
    }

    public void setNewCallerId(String newCallerId) {
        this.newCallerId = newCallerId;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getConfAdmin() {
        return confAdmin;
    }

    public void setConfAdmin(String confAdmin) {
        this.confAdmin = confAdmin;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public void setSpecialcall(String specialcall) {
        this.specialcall = specialcall;
    }

    public String getSpecialcall() {
        return specialcall;
    }

    public String getPreviewStatus() {
        return previewStatus;
    }

    public void setPreviewStatus(String previewStatus) {
        this.previewStatus = previewStatus;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public float getScaleXY() {
        return scaleXY;
    }

    public void setScaleXY(float scaleXY) {
        this.scaleXY = scaleXY;
    }

    public void setWinId(int winId) {
        this.winId = winId;
    }

    public void setShowRemoteSmall(boolean showRemoteSmall) {
        this.showRemoteSmall = showRemoteSmall;
    }

    public int getHoldStatus() {
        return holdStatus;
    }

    public void setHoldStatus(int holdStatus) {
        this.holdStatus = holdStatus;
    }

    public long getHoldStartTime() {
        return holdStartTime;
    }

    public void setHoldStartTime(long holdStartTime) {
        this.holdStartTime = holdStartTime;
    }

    public String getWebConferenceId() {
        return webConferenceId;
    }

    public void setWebConferenceId(String webConferenceId) {
        this.webConferenceId = webConferenceId;
    }

    public String getWebChannelId() {
        return webChannelId;
    }

    public void setWebChannelId(String webChannelId) {
        this.webChannelId = webChannelId;
    }

    public String getDeviceUri() {
        return deviceUri;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public boolean isAutoAnswer() {
        return autoAnswer;
    }

    public void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    public boolean isCallOut() {
        return callOut;
    }

    public void setCallOut(boolean callOut) {
        this.callOut = callOut;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isRecordAble() {
        return recordAble;
    }

    public void setRecordAble(boolean recordAble) {
        this.recordAble = recordAble;
    }

    public boolean isAlwaysDisableRecord() {
        return alwaysDisableRecord;
    }

    public void setAlwaysDisableRecord(boolean alwaysDisableRecord) {
        this.alwaysDisableRecord = alwaysDisableRecord;
    }

    public boolean isTransfer() {
        return transfer;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public boolean isMultiparty() {
        return multiparty;
    }

    public void setMultiparty(boolean multiparty) {
        this.multiparty = multiparty;
    }

    public boolean isInBroadcast() {
        return inBroadcast;
    }

    public void setInBroadcast(boolean inBroadcast) {
        this.inBroadcast = inBroadcast;
    }

    /**
     * True once the call was answered here or connected.
     */
    public boolean isAccept() {
        return answer || startTime > 0;
    }

    /**
     * True once the call connected (the SIP stack reported it answered).
     */
    public boolean isRealAnswer() {
        return startTime > 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "InCallModel{callId=" + callId + ", callName='" + callName + "', callNumber='" + callNumber
                + "', callState=" + callState + ", callStatus='" + callStatus + "', callOut=" + callOut
                + ", answer=" + answer + ", hold=" + hold + ", mute=" + mute + ", multiparty=" + multiparty
                + ", transfer=" + transfer + ", confId='" + confId + "', linkedId='" + linkedId
                + "', startTimestamp=" + startTimestamp + ", cdrId='" + cdrId + "', videoStatus=" + videoStatus + "}";
    }
}
