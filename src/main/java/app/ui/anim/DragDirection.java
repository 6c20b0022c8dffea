/*
 * Direction of a drag gesture: up, down, left or right.
 */
package app.ui.anim;

public enum DragDirection {
    DragToUp, DragToBottom, DragToLeft, DragToRight
}
