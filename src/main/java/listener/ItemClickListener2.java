package listener;

import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * Listener for a tap on a list row, handed by a screen to the fragment or view that owns the
 * list; it is set on the list's adapter as it is.
 */
public interface ItemClickListener2 extends OnItemClickListener {
}
