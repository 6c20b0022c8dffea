/*
 * Panel state: open or closed, or moving between the two.
 */
package app.ui.anim;

public enum PanelState {
    Open, Close, Opening, Closing
}
