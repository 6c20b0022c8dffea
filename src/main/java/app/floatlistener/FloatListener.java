package app.floatlistener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Callbacks of one float window (see app.floatcore.FloatWindow).
 */
public interface FloatListener {

    /**
     * After the window was asked to show: isCreated false (with the reason in msg and a null view)
     * when it could not be added, for example without the overlay permission.
     */
    void onCreatedResult(boolean isCreated, String msg, View view);

    /** The window became visible. */
    void onShow(View view);

    /** The window became hidden; it still exists and can be shown again. */
    void onHide(View view);

    /** The window was removed. */
    void dismiss();

    /** Every touch event on the window. */
    void onTouchEvent(View view, MotionEvent event);

    /** The window moves under the finger. */
    void onDrag(View view, MotionEvent event);

    /** The finger was lifted after a drag. */
    void onDragEnd(View view);
}
