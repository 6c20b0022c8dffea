package event;

/**
 * The list of calls changed (a call was added or removed).
 */
public class CallListChangedEvent {
}
