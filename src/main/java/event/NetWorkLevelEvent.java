package event;

/**
 * The network level of a call changed (posted sticky).
 */
public class NetWorkLevelEvent {
    private final int callId;
    private final int level;

    public NetWorkLevelEvent(int callId, int level) {
        this.callId = callId;
        this.level = level;
    }

    public int getCallId() {
        return callId;
    }

    public int getLevel() {
        return level;
    }
}
