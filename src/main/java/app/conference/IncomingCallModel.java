/*
 * Holds the details of an incoming call, all set once by the constructor, plus an answered flag,
 * which is the only field that can change.
 */
package app.conference;

import android.content.Context;

public class IncomingCallModel {
    private Context context;
    private int callId;
    private long startTime;
    private String callerNumber;
    private String calleeNumber;
    private String callName;
    private int callType;
    private String extra;
    /**
     * Not set by the constructor, so it starts false until setAnswered(true) is called.
     */
    private boolean answered;

    public String getCalleeNumber() {
        return calleeNumber;
    }

    public String getExtra() {
        return extra;
    }

    public Context getContext() {
        return context;
    }

    public String getCallName() {
        return callName;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public int getCallType() {
        return callType;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getCallId() {
        return callId;
    }

    /**
     * Keeps both caller and callee numbers; values are stored as given with no null checks, along
     * with a reference to the Context.
     */
    public IncomingCallModel(Context context, int callId, long startTime, String callerNumber, String calleeNumber, String callName, int callType, String extra) {
        this.context = context;
        this.callId = callId;
        this.startTime = startTime;
        this.callerNumber = callerNumber;
        this.calleeNumber = calleeNumber;
        this.callName = callName;
        this.callType = callType;
        this.extra = extra;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
