package com.jaltalin.linkus.business.main.directory;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One load of a SortListFragment: its rows, in list order, and the selection mode they were
 * loaded for (0 browsing, otherwise picking).
 */
public class SortData {
    private final List<AlphaListItem> items;
    private final int selectType;

    public SortData(List<AlphaListItem> items, int selectType) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<>();
        this.selectType = selectType;
    }

    /** The rows; empty, never null, when the source had none. */
    public List<AlphaListItem> getItems() {
        return items;
    }

    public int getSelectType() {
        return selectType;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * The letters of the rows, each once, in list order: what the letter index offers. Rows of
     * headerType (entry rows above the sorted ones) are left out.
     */
    public List<String> getLetters(int headerType) {
        List<String> letters = new ArrayList<>();
        for (AlphaListItem item : items) {
            if (headerType != 0 && item.getItemType() == headerType) {
                continue;
            }
            String letter = SortAdapter.letterOf(item);
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        return letters;
    }
}
