package events;

/**
 * Why the user was logged out; kept sticky for the login screen.
 */
public class LogoutTipEvent {
    private final String message;

    public LogoutTipEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
