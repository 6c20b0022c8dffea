/*
 * Mutable state of one in-call button: a fixed action code plus pressed and enabled flags,
 * starting unpressed and enabled.
 */
package app.incall.button;

public class CallButtonState {

    private boolean pressed = false;
    private boolean enabled = true;
    /**
     * The code that the button holder switches on and hands back on click.
     */
    private int action;


    public CallButtonState(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

}
