/*
 * Popup state: shown or dismissed, or moving toward either one.
 */
package app.ui.anim;

public enum PopupState {
    Show, Showing, Dismiss, Dismissing
}
