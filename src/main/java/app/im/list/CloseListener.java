/*
 * Single-method callback interface; implementers supply onClose for callers to invoke.
 */
package app.im.list;

public interface CloseListener {

    void onClose();
}
