package events;

/**
 * Progress of caching a voicemail or recording, in percent.
 */
public class CacheProgressEvent {
    private final int percent;

    public CacheProgressEvent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
