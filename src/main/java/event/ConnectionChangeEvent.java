package event;

/**
 * The connection state changed (posted sticky). Status: 0 app started, 1 network changed,
 * 2 connection to the PBX came back or broke, 3 registered, 4 the network of a call got poor
 * (with its call id). Subscribers read the current state themselves.
 */
public class ConnectionChangeEvent {
    private int status;
    private int callId;

    public ConnectionChangeEvent(int status) {
        this.status = status;
    }

    public ConnectionChangeEvent(int status, int callId) {
        this.status = status;
        this.callId = callId;
    }

    public int getStatus() {
        return status;
    }

    public int getCallId() {
        return callId;
    }
}
