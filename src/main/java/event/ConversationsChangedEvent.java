package event;

/**
 * The conversation list or the message licence state changed.
 */
public class ConversationsChangedEvent {
}
