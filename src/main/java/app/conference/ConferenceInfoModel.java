/*
 * Value holder for a conference call: the constructor sets every field at once and there are no
 * setters, so an instance never changes after creation. Getters expose every field except the ring
 * timeout, which is visible only through toString.
 */
package app.conference;

import android.content.Context;

/**
 * 与会议室会议（ConferenceInfo）的数据模型
 * 保存与会议相关的信息
 */
public class ConferenceInfoModel {

    private Context context;
    /**
     * An int here, whereas CallInfoModel keeps its call id as a String.
     */
    private int callId;
    private String callNumber;
    private String callName;
    private String linkedId;
    private String trunkName; // 中继名称
    private int autoAnswer;
    private long startTimestamp; // 开始时间戳
    private int ringTimeout; // 超时时间
    private int callType; // 拨打类型
    private String confId;
    private String confInfo;
    private String memberStr;

    /**
     * Arguments are stored as given, with no null or range checks. Callers must match the
     * thirteen-parameter order exactly, since neighbours such as callNumber, callName and linkedId
     * share a type and a swap would compile.
     */
    public ConferenceInfoModel(Context context, int callId, String callNumber, String callName, String linkedId, String trunkName, int autoAnswer, long startTimestamp, int ringTimeout, int callType, String confId, String confInfo, String memberStr) {
        this.context = context;
        this.callId = callId;
        this.callNumber = callNumber;
        this.callName = callName;
        this.linkedId = linkedId;
        this.trunkName = trunkName;
        this.autoAnswer = autoAnswer;
        this.startTimestamp = startTimestamp;
        this.ringTimeout = ringTimeout;
        this.callType = callType;
        this.confId = confId;
        this.confInfo = confInfo;
        this.memberStr = memberStr;
    }

    public int getAutoAnswer() {
        return autoAnswer;
    }

    public int getCallId() {
        return callId;
    }

    public String getCallName() {
        return callName;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public int getCallType() {
        return callType;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfInfo() {
        return confInfo;
    }

    public Context getContext() {
        return context;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public String getMemberStr() {
        return memberStr;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public String getTrunkName() {
        return trunkName;
    }

    @Override
    public String toString() {
        // Prints the Context through its own toString, and also prints the ring timeout that has
        // no getter. The last three labels appear as confid, confinfo and memberstr rather than as
        // the field names.
        return "ConferenceInfoModel{" +
                "context=" + context +
                ", callId=" + callId +
                ", callNumber='" + callNumber + '\'' +
                ", callName='" + callName + '\'' +
                ", linkedId='" + linkedId + '\'' +
                ", trunkName='" + trunkName + '\'' +
                ", autoAnswer=" + autoAnswer +
                ", startTimestamp=" + startTimestamp +
                ", ringTimeout=" + ringTimeout +
                ", callType=" + callType +
                ", confid='" + confId + '\'' +
                ", confinfo='" + confInfo + '\'' +
                ", memberstr='" + memberStr + '\'' +
                '}';
    }
}
