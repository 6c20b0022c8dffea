package event;

/**
 * A list was touched or scrolled, or asked to reload; the dial pad folds on it.
 */
public class RefreshEvent {
}
