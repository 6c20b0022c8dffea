package event;

/**
 * The devices a call can be moved to (or flipped from) changed.
 */
public class CallDeviceEvent {
}
