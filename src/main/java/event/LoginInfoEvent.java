package event;

/**
 * The login information (e.g. logins on other devices) changed.
 */
public class LoginInfoEvent {
}
