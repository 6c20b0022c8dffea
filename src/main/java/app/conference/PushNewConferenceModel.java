/*
 * Immutable description of a pushed new-conference notice, set through the constructor and read
 * through getters; toString prints every field, including the Context.
 */
package app.conference;

import android.content.Context;

public class PushNewConferenceModel {
    private Context context;
    private String linkedId;
    private String admin;
    /**
     * No constructor argument or setter writes this field, so getStartTimestamp always returns 0.
     */
    private long startTimestamp = 0;    // 开始时间戳
    /**
     * Set by the constructor but has no getter; it can only be read through toString.
     */
    private int ringTimeout;            // 超时时间
    private int callType;
    private int notifyType;

    /**
     * Values are stored without null or range checks.
     */
    public PushNewConferenceModel(Context context, String linkedId, String admin, int ringTimeout, int callType, int notifyType) {
        this.context = context;
        this.linkedId = linkedId;
        this.admin = admin;
        this.ringTimeout = ringTimeout;
        this.callType = callType;
        this.notifyType = notifyType;
    }

    public String getAdmin() {
        return admin;
    }

    public int getCallType() {
        return callType;
    }

    public Context getContext() {
        return context;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    @Override
    public String toString() {
        return "PushNewConferenceModel{" +
                "context=" + context +
                ", linkedId='" + linkedId + '\'' +
                ", admin='" + admin + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", ringTimeout=" + ringTimeout +
                ", callType=" + callType +
                ", notifyType=" + notifyType +
                '}';
    }
}
