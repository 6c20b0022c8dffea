package event;

/**
 * The queue call log permissions of the extension changed.
 */
public class CdrQueuePermissionChangeEvent {
}
