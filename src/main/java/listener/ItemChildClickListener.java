package listener;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;

/**
 * Listener for a tap on a view inside a list row (a check box, a route button), handed by a
 * screen to the fragments that own the lists; it is set on their adapters as it is.
 */
public interface ItemChildClickListener extends OnItemChildClickListener {
}
