package event;

import com.jaltalin.linkus.model.InCallModel;

/**
 * The state of a call changed, or its details (number, name, hold, record, ...) were updated.
 * Posted either with the SIP status of the call or with the call itself.
 */
public class CallStatusEvent {
    /** SIP status code (e.g. 180, 200); 0 when posted with the call itself. */
    private final int statusCode;
    /** Call state, as InCallModel.getCallState(). */
    private final int status;
    private final int callId;
    private final boolean callOut;
    private final String callNumber;
    /** Unique id of the call on the PBX; null when unknown. */
    private final String unique;
    /** The call, when the event was posted with it; null otherwise. */
    private final InCallModel inCallModel;

    public CallStatusEvent(int statusCode, int status, int callId, boolean callOut, String callNumber) {
        this(statusCode, status, callId, callOut, callNumber, null);
    }

    public CallStatusEvent(int statusCode, int status, int callId, boolean callOut, String callNumber, String unique) {
        this.statusCode = statusCode;
        this.status = status;
        this.callId = callId;
        this.callOut = callOut;
        this.callNumber = callNumber;
        this.unique = unique;
        this.inCallModel = null;
    }

    /** The details of this call changed; state, id, direction and number are read from it. */
    public CallStatusEvent(InCallModel inCallModel) {
        this.statusCode = 0;
        this.status = inCallModel.getCallState();
        this.callId = inCallModel.getCallId();
        this.callOut = inCallModel.isCallOut();
        this.callNumber = inCallModel.getCallNumber();
        this.unique = inCallModel.getUnique();
        this.inCallModel = inCallModel;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getStatus() {
        return status;
    }

    public int getCallId() {
        return callId;
    }

    public boolean isCallOut() {
        return callOut;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getUnique() {
        return unique;
    }

    public InCallModel getInCallModel() {
        return inCallModel;
    }
}
