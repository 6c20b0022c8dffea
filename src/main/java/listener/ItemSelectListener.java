package listener;

/**
 * Called when the user picks one entry of a popup list (a filter, an audio route, a menu entry).
 */
public interface ItemSelectListener {

    /** @param position index of the picked entry in the list the popup was given */
    void onItemSelected(int position);
}
