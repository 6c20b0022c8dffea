package event;

/**
 * Asks the dial pad to clear the typed number (posted sticky).
 */
public class ClearNumberEvent {
}
