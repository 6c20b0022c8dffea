package event;

/**
 * The IM part of the app finished its start-up.
 */
public class ImInitEvent {
}
