/*
 * Implemented by fragments that want to consume a back press; returning true stops the dispatch.
 */
package app.backpress;

public interface BackPressHandler {
    boolean onBackPressed();
}
