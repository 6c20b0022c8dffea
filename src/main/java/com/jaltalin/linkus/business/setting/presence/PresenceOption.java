package com.jaltalin.linkus.business.setting.presence;

import java.io.Serializable;

/**
 * One status offered by the temporary-status picker: its text and icon, and the status code the
 * PBX takes ("available", "away", ...). The last option of the list draws no divider below it.
 */
public class PresenceOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int text;
    private final int iconRes;
    private final String code;
    private final boolean last;

    public PresenceOption(int text, int iconRes, String code) {
        this(text, iconRes, code, false);
    }

    public PresenceOption(int text, int iconRes, String code, boolean last) {
        this.text = text;
        this.iconRes = iconRes;
        this.code = code;
        this.last = last;
    }

    /** The status's name, as a string resource. */
    public int getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getCode() {
        return code;
    }

    public boolean isLast() {
        return last;
    }
}
