package event;

/**
 * The local call log changed. Result: 0 the log is up to date (changed or synced), 1 the sync
 * with the PBX failed.
 */
public class CallLogChangeEvent {
    private final int result;

    public CallLogChangeEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
