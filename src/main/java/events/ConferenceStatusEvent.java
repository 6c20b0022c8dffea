/*
 * An immutable value with a conference id, a member's number and an int status. The constructor
 * sets all three once, and the getters only read them.
 */
package events;

/**
 * The status of a member of a conference room changed.
 */
public class ConferenceStatusEvent {
    private final String conferenceId;
    private final String number;
    private final int status;

    public ConferenceStatusEvent(String conferenceId, String number, int status) {
        this.conferenceId = conferenceId;
        this.number = number;
        this.status = status;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }
}
