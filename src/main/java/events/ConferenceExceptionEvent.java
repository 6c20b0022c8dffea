package events;

import com.jaltalin.linkus.model.ConferenceModel;

/**
 * A conference ended abnormally (posted sticky); holds the conference to offer again.
 */
public class ConferenceExceptionEvent {
    private final ConferenceModel conference;

    public ConferenceExceptionEvent(ConferenceModel conference) {
        this.conference = conference;
    }

    public ConferenceModel getConference() {
        return conference;
    }
}
