package events;

/**
 * State of the voicemail/recording player: 1 prepared, 2 finished.
 */
public class MediaPlayerEvent {
    private final int type;

    public MediaPlayerEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
