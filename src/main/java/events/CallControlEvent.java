package events;

/**
 * A live call transcription notice of the PBX: type 0 transcription switched on or off, 1 a
 * transcription result; data is the JSON of the notice.
 */
public class CallControlEvent {
    private final int type;
    private final String data;

    public CallControlEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
