package events;

/**
 * Result of switching or flipping a call to another device: a toast text resource (-1
 * none), the status the PBX reported ("begin", ...) and whether the flip finished.
 */
public class SwitchFlipEvent {
    private final int toastResId;
    private final String status;
    private final boolean flipFinished;

    public SwitchFlipEvent(int toastResId, String status, boolean flipFinished) {
        this.toastResId = toastResId;
        this.status = status;
        this.flipFinished = flipFinished;
    }

    public int getToastResId() {
        return toastResId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isFlipFinished() {
        return flipFinished;
    }
}
