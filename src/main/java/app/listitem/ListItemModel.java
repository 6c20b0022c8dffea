/*
 * Row model for a multi-type list. Its view type depends on the text: null or empty gives
 * typeEmpty (0), anything else typeDefault (1). The span-size constructor leaves the text null, so
 * those items always report typeEmpty.
 */
package app.listitem;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ListItemModel implements MultiItemEntity {
    /**
     * These are static and not final, and getItemType reads them on every call, so changing them
     * changes every item's type.
     */
    public static int typeDefault = 1;
    public static int typeEmpty = 0;
    private final int itemId;
    private String text;
    private boolean checked;
    /**
     * Stays -1 for items built with the text constructor.
     */
    private int spanSize = -1;

    public ListItemModel(int itemId, String text) {
        this.itemId = itemId;
        this.text = text;
    }

    public ListItemModel(int itemId, int spanSize) {
        this.itemId = itemId;
        this.spanSize = spanSize;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public int getItemId() {
        return itemId;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return TextUtils.isEmpty(text) ? typeEmpty : typeDefault;
    }
}
