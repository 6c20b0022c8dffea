package helper;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Keeps a chat's message list on its newest message while the list changes size: when the
 * keyboard or an input panel opens, the list gets shorter, and if its last row was in view before,
 * it is scrolled back to the end once the new size is laid out. A list the user scrolled up stays
 * where it is.
 */
public class MessageListHelper {
    private final RecyclerView recyclerView;
    private final BaseQuickAdapter<?, ?> adapter;
    private final Handler handler;
    private final View.OnLayoutChangeListener layoutListener = this::onListLayoutChange;

    public MessageListHelper(Context context, View rootView, RecyclerView recyclerView,
                             BaseQuickAdapter<?, ?> adapter, Handler handler) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.handler = handler;
        recyclerView.addOnLayoutChangeListener(layoutListener);
    }

    private void onListLayoutChange(View v, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int newHeight = bottom - top;
        int oldHeight = oldBottom - oldTop;
        if (oldHeight == 0 || newHeight >= oldHeight) {
            return;
        }
        // The list got shorter; it was at its end when the rows below the old bottom edge fit
        // into what was cut off.
        int hidden = recyclerView.computeVerticalScrollRange()
                - recyclerView.computeVerticalScrollOffset() - newHeight;
        if (hidden <= oldHeight - newHeight) {
            handler.post(this::scrollToEnd);
        }
    }

    private void scrollToEnd() {
        int count = adapter.getItemCount();
        if (count > 0) {
            recyclerView.scrollToPosition(count - 1);
        }
    }

    /** Stops following the list; the screen is going away. */
    public void release() {
        recyclerView.removeOnLayoutChangeListener(layoutListener);
        handler.removeCallbacksAndMessages(null);
    }
}
