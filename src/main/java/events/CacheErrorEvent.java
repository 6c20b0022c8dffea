package events;

/**
 * Caching a voicemail or recording failed. Type: 0 md5 error, 1 http error, 2 socket
 * error, 3 file missing.
 */
public class CacheErrorEvent {
    private final int type;

    public CacheErrorEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
