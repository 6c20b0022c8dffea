package listener;

/**
 * Called when the user picks an entry of a selection popup: the device a call is switched or
 * flipped to, or the process state of a queue call record.
 */
public interface DeviceSelectListener {

    /** @param value the picked entry's value (a CallDeviceVo, a process state string, ...) */
    void onSelected(Object value);

    /** The picked device of the call switch and flip popups; reported through onSelected. */
    default void onDeviceSelected(Object device) {
        onSelected(device);
    }
}
