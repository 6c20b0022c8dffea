/*
 * Callback with no arguments, invoked to signal a cancellation.
 */
package app.gesture;

/**
 * 取消事件监听器接口。
 */
public interface CancelListener {

    void onCancel();
}
