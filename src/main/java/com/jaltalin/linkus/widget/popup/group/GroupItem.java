package com.jaltalin.linkus.widget.popup.group;

/**
 * One entry of a GroupPopupView: its label (a text, or a string resource when there is no text),
 * the value it stands for (a filter value, a phone book), whether it is the current choice, and
 * the count shown after it.
 */
public class GroupItem {
    private String name;
    private int nameResId = -1;
    private Object value;
    private boolean selected;
    private int count = -1;
    /** -1 shows a star before the entry; any other value hides it. */
    private int starValue;

    public GroupItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public GroupItem(String name, Object value, boolean selected) {
        this.name = name;
        this.value = value;
        this.selected = selected;
    }

    public GroupItem(int nameResId, Object value, boolean selected) {
        this.nameResId = nameResId;
        this.value = value;
        this.selected = selected;
    }

    /** An entry for a data object (a phone book) with the number of its members. */
    public GroupItem(String name, Object data, int count) {
        this.name = name;
        this.value = data;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    /** Same as {@link #getName()}. */
    public String getTitle() {
        return name;
    }

    /** The label's string resource, -1 when the label is a text. */
    public int getNameResId() {
        return nameResId;
    }

    /** Same as {@link #getNameResId()}. */
    public int getTitleRes() {
        return nameResId;
    }

    public Object getValue() {
        return value;
    }

    /** Same as {@link #getValue()}. */
    public Object getData() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The count shown as "(n)", -1 when there is none. */
    public int getCount() {
        return count;
    }

    public int getStarValue() {
        return starValue;
    }
}
