/*
 * Data item for one tag: two string resource ids for a title and a content line, a free text
 * value, and a selected flag. The constructor fixes all four, since there are no setters.
 */
package com.jaltalin.linkus.message.facebook;

public class FacebookTagItem {
    private int titleRes;
    private int contentRes;
    private String text;
    /**
     * TagFacebookAdapter reads this to choose between the selected and normal chip styling.
     */
    private boolean isSelected;

    public FacebookTagItem(int titleRes, int contentRes, String text, boolean isSelected) {
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.text = text;
        this.isSelected = isSelected;
    }

    public int getContentRes() {
        return contentRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
