/*
 * One of four edges: left, right, top or bottom.
 */
package app.ui.anim;

public enum Edge {
    Left, Right, Top, Bottom
}
