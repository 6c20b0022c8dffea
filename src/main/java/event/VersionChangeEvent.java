package event;

/**
 * The app was updated; oldVersionCode is the version code before (-1 on a fresh install).
 */
public class VersionChangeEvent {
    private final int oldVersionCode;

    public VersionChangeEvent(int oldVersionCode) {
        this.oldVersionCode = oldVersionCode;
    }

    public int getOldVersionCode() {
        return oldVersionCode;
    }
}
