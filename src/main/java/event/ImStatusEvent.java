package event;

/**
 * The PBX told the strength of the password (weak password notice), posted sticky.
 */
public class ImStatusEvent {
    private final String status;

    public ImStatusEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
