package event;

/**
 * The presence of the logged-in extension changed.
 */
public class PresenceChangeEvent {
}
