package event;

/**
 * The video state of a call changed (posted sticky): status 0 voice, -1 video off,
 * others as the SDK reports them.
 */
public class SwitchVideoEvent {
    private final int callId;
    private final int status;

    public SwitchVideoEvent(int callId, int status) {
        this.callId = callId;
        this.status = status;
    }

    public int getCallId() {
        return callId;
    }

    public int getStatus() {
        return status;
    }
}
