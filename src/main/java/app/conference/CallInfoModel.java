/*
 * Plain value holder for one call's details, filled once through the constructor and read through
 * getters; only the ring timeout can change afterwards. It also keeps a reference to the Context
 * it was given.
 */
package app.conference;

import android.content.Context;

/**
 * 与会议室会议（CallInfo）的数据模型
 * 保存与会议相关的信息
 */
public class CallInfoModel {
    private Context context;
    private String callId;
    private String callNumber;
    private String callName;
    private long startTimestamp;    // 开始时间戳
    /**
     * Not set by the constructor, so it stays 0 until setRingTimeout is called.
     */
    private int ringTimeout;        // 超时时间
    private int autoAnswer;

    private int callType;
    private String linkedId;
    private int notifyType;
    private String confId;
    private String memberStr;

    /**
     * callId is a String here, unlike the int call ids of the other models in this package.
     * Arguments are stored as given with no checks, so nulls pass straight through to the getters.
     */
    public CallInfoModel(Context context, String callId, String callNumber, String callName, long startTimestamp, int autoAnswer, int callType, String linkedId, int notifyType, String confId, String memberStr) {
        this.context = context;
        this.callId = callId;
        this.callNumber = callNumber;
        this.callName = callName;
        this.startTimestamp = startTimestamp;
        this.autoAnswer = autoAnswer;
        this.callType = callType;
        this.linkedId = linkedId;
        this.notifyType = notifyType;
        this.confId = confId;
        this.memberStr = memberStr;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getCallId() {
        return callId;
    }

    public int getCallType() {
        return callType;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public Context getContext() {
        return context;
    }

    public String getConfId() {
        return confId;
    }

    public String getCallName() {
        return callName;
    }

    public int getRingTimeout() {
        return ringTimeout;
    }

    public String getMemberStr() {
        return memberStr;
    }

    public int getAutoAnswer() {
        return autoAnswer;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setRingTimeout(int ringTimeout) {
        this.ringTimeout = ringTimeout;
    }
}
