package events;

/**
 * The IM service state changed (posted sticky).
 */
public class ImStatusChangedEvent {
}
