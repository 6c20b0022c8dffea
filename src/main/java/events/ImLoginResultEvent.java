package events;

/**
 * The IM login finished.
 */
public class ImLoginResultEvent {
}
