package com.jaltalin.linkus.widget.popup.menu;

/**
 * One row of a MenuPopupView: its text and icon, whether it can be chosen (a disabled row is
 * shown dimmed), and its place in the list, which shapes the row's rounded corners.
 */
public class MenuItem {
    private final String text;
    private final int iconRes;
    private final boolean enabled;
    private final boolean first;
    private final boolean last;

    public MenuItem(String text, int iconRes, boolean enabled, boolean first, boolean last) {
        this.text = text;
        this.iconRes = iconRes;
        this.enabled = enabled;
        this.first = first;
        this.last = last;
    }

    public String getText() {
        return text;
    }

    /** The icon's drawable resource. */
    public int getIconRes() {
        return iconRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }
}
