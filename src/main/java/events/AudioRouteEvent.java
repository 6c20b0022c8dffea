package events;

/**
 * The audio route of the calls (earpiece, speaker, headset, Bluetooth) changed.
 */
public class AudioRouteEvent {
}
