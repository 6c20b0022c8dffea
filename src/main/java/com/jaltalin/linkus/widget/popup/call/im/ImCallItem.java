package com.jaltalin.linkus.widget.popup.call.im;

/**
 * One way to call from a chat, as a row of ImCallPopupView: its label (a string resource), its
 * icon and whether it is the last row (which has no divider below it).
 */
public class ImCallItem {
    private final Integer nameRes;
    private final int icon;
    private final boolean last;

    public ImCallItem(Integer nameRes, int icon, boolean last) {
        this.nameRes = nameRes;
        this.icon = icon;
        this.last = last;
    }

    public Integer getNameRes() {
        return nameRes;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isLast() {
        return last;
    }
}
