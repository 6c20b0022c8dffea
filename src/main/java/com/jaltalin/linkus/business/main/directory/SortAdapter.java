package com.jaltalin.linkus.business.main.directory;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

/**
 * Adapter of a letter-sorted directory list (SortListFragment): the contact rows, drawn by the
 * subclass's item providers, with what the letter index and the click dispatch ask of them.
 */
public abstract class SortAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    /** The view type the sorted lists give their contact rows. */
    public static final int TYPE_CONTACT = 1;

    /**
     * The view type of the row at position (as getItemType gives it). Only rows of
     * {@link #TYPE_CONTACT} are targets of the letter index.
     */
    public int getItemLayoutType(int position) {
        return getItemType(getData(), position);
    }

    /** Whether the row at position reacts to taps; every row does unless a subclass says no. */
    public boolean isItemEnabled(int position) {
        return true;
    }

    /**
     * The first contact row sorted under letter ("A".."Z" or "#"), skipping the rows of
     * headerType (entry rows above the sorted list); -1 when no row has that letter.
     */
    public int getPositionForLetter(String letter, int headerType) {
        List<AlphaListItem> data = getData();
        for (int i = 0; i < data.size(); i++) {
            AlphaListItem item = data.get(i);
            if (headerType != 0 && item.getItemType() == headerType) {
                continue;
            }
            if (getItemLayoutType(i) == TYPE_CONTACT && TextUtils.equals(letter, letterOf(item))) {
                return i + getHeaderLayoutCount();
            }
        }
        return -1;
    }

    /** The letter a row is listed under: its sort letter's first char, "#" when it has none. */
    static String letterOf(AlphaListItem item) {
        String letters = item.getSortLetters();
        return TextUtils.isEmpty(letters) ? "#" : letters.substring(0, 1).toUpperCase();
    }
}
