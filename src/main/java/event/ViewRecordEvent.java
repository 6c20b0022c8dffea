package event;

/**
 * The permission of the extension to view call recordings changed.
 */
public class ViewRecordEvent {
}
