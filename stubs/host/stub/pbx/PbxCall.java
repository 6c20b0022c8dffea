package stub.pbx;

import java.util.concurrent.ScheduledFuture;

/**
 * One call through the stand-in PBX, between a calling and a called endpoint.
 * States use the numbers the SDK reports to the app: 3 ringing, 5 talking, 6 ended.
 */
public final class PbxCall {
    public static final int RINGING = 3;
    public static final int TALKING = 5;
    public static final int ENDED = 6;

    final int id;
    final String linkedId;
    final String sipCallId;
    /** Not final: a call flipped to another device of the extension moves to it (see Pbx#flip). */
    volatile Endpoint caller;
    volatile Endpoint callee;
    final String callerNumber;
    final String callerName;
    /** The caller ID the callee sees: the DID an outbound call goes out with (its DOD), else the caller's number. */
    volatile String callerId;
    final String calleeNumber;
    final String calleeName;
    /** Internal, Inbound or Outbound, as the PBX's call logs name it. */
    final String userField;
    final long startMillis;
    volatile long answerMillis;
    volatile long endMillis;
    volatile int state = RINGING;
    volatile int endCode;
    volatile boolean heldByCaller;
    volatile boolean heldByCallee;
    volatile boolean video;
    volatile boolean recording;
    volatile long recordStartMillis;
    volatile String recordOwner;
    /** The conference this call brings its callee into, or null. */
    volatile String confId;
    /** Queue the call came through, or "". */
    volatile String fromQueue = "";
    ScheduledFuture<?> ringTimer;
    /** For the ringing leg to another device of an extension: the talking call it flips there, and the endpoint it leaves. */
    volatile PbxCall flipOf;
    volatile Endpoint flipFrom;

    PbxCall(int id, Endpoint caller, String callerNumber, String callerName, Endpoint callee,
            String calleeNumber, String calleeName, String userField) {
        this.id = id;
        this.caller = caller;
        this.callee = callee;
        this.callerNumber = callerNumber;
        this.callerName = callerName;
        this.callerId = callerNumber;
        this.calleeNumber = calleeNumber;
        this.calleeName = calleeName;
        this.userField = userField;
        this.startMillis = System.currentTimeMillis();
        this.linkedId = (startMillis / 1000) + "." + id;
        this.sipCallId = "stub-" + startMillis + "-" + id + "@pbx";
    }

    public int getId() {
        return id;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public Endpoint getCaller() {
        return caller;
    }

    public Endpoint getCallee() {
        return callee;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getCalleeNumber() {
        return calleeNumber;
    }

    public int getState() {
        return state;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getAnswerMillis() {
        return answerMillis;
    }

    public boolean isVideo() {
        return video;
    }

    public String getConfId() {
        return confId;
    }

    /** True while the PBX records the call. */
    public boolean isRecording() {
        return recording;
    }

    /** True while either side holds the call. */
    public boolean isHeld() {
        return heldByCaller || heldByCallee;
    }

    /** The endpoint at the other end from the given one. */
    public Endpoint other(Endpoint self) {
        return self == caller ? callee : caller;
    }

    /** The number of the other end, seen from the given endpoint. */
    public String otherNumber(Endpoint self) {
        return self == caller ? calleeNumber : callerNumber;
    }

    /** The name of the other end, seen from the given endpoint. */
    public String otherName(Endpoint self) {
        return self == caller ? calleeName : callerName;
    }

    /** Talk time in whole seconds (0 when never answered). */
    public int billSeconds() {
        if (answerMillis == 0) {
            return 0;
        }
        long end = endMillis == 0 ? System.currentTimeMillis() : endMillis;
        return (int) ((end - answerMillis) / 1000);
    }

    @Override
    public String toString() {
        String s = state == RINGING ? "ringing" : state == TALKING ? (isHeld() ? "held" : "talking") : "ended(" + endCode + ")";
        return "PbxCall{" + id + " " + callerNumber + " -> " + calleeNumber + " " + s + "}";
    }
}
