package event;

/**
 * The set of selected contacts changed.
 */
public class MultiSelectChangeEvent {
}
