package events;

/**
 * A second call came in while a call is going on.
 */
public class CallWaitingEvent {
}
