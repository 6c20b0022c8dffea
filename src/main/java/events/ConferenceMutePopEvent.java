package events;

/**
 * The host of a web conference asks to unmute (posted sticky).
 */
public class ConferenceMutePopEvent {
    private final String conferenceId;

    public ConferenceMutePopEvent(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}
