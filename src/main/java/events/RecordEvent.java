package events;

/**
 * Recording of the current call started (true) or stopped (false).
 */
public class RecordEvent {
    private final boolean record;

    public RecordEvent(boolean record) {
        this.record = record;
    }

    public boolean isRecord() {
        return record;
    }
}
