package com.jaltalin.linkus.message.msgType;

/**
 * One filter of the recent conversations list: its title (a string resource), the filter type it
 * stands for (0 recent, 1 archived, 2 all) and whether it is the one in use.
 */
public class MsgTypeItem {
    private final int titleRes;
    private final boolean checked;
    private int type;

    public MsgTypeItem(int titleRes, boolean checked) {
        this.titleRes = titleRes;
        this.checked = checked;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
