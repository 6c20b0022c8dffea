package com.jaltalin.linkus.widget.popup.audio;

/**
 * One row of an AudioPopupView: an audio route's label and icon, whether it is the current
 * route, and whether it is the list's last row (which takes the bottom-rounded background).
 */
public class AudioItem {
    private final String name;
    private final int icon;
    private final boolean selected;
    private final boolean last;
    /** The route this row stands for (0 earpiece, 1 speaker, 2 bluetooth, 3 handset). */
    private final int audioRoute;

    public AudioItem(String name, int icon, boolean selected, boolean last, int audioRoute) {
        this.name = name;
        this.icon = icon;
        this.selected = selected;
        this.last = last;
        this.audioRoute = audioRoute;
    }

    public String getName() {
        return name;
    }

    /** The icon's drawable resource. */
    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLast() {
        return last;
    }
}
