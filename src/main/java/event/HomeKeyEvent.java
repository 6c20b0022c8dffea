package event;

/**
 * The app went to the background (home key) while calls are going on.
 */
public class HomeKeyEvent {
}
