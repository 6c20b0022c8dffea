package events;

/**
 * The width/height ratio of the remote video changed (posted sticky).
 */
public class ScaleChangedEvent {
    private final float scaleXY;

    public ScaleChangedEvent(float scaleXY) {
        this.scaleXY = scaleXY;
    }

    public float getScaleXY() {
        return scaleXY;
    }
}
