/*
 * Holds one group of search items with start and end positions, an expanded flag and a total
 * count, as plain mutable fields with no checks between them. The list is kept by reference rather
 * than copied, so later changes by the caller show through getItems.
 */
package com.jaltalin.linkus.business.main.directory;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

public class SearchResult {
    private List<AlphaListItem> items;
    private int start;
    private int end;

    /**
     * Stays false unless the four-argument constructor or setExpanded sets it.
     */
    private boolean expanded;

    /**
     * 总数
     */
    private int total = 0;

    public SearchResult(List<AlphaListItem> items, int start, int end) {
        this.items = items;
        this.start = start;
        this.end = end;
    }

    public SearchResult(List<AlphaListItem> items, int start, int end, boolean expanded) {
        this.items = items;
        this.start = start;
        this.end = end;
        this.expanded = expanded;
    }

    public List<AlphaListItem> getItems() {
        return items;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    /**
     * Neither constructor sets total; it stays 0 until setTotal is called and does not follow
     * items.size().
     */
    public int getTotal() {
        return total;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItems(List<AlphaListItem> items) {
        this.items = items;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
