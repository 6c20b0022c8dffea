package event;

/**
 * The mobile (phone) contacts changed.
 */
public class MobileChangeEvent {
}
