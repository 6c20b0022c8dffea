/*
 * Shows a list of GroupItem rows in a bottom sheet, rendered through GroupAdapter, with its height
 * capped at 70% of the screen. The items and the count flag are kept from the constructor and used
 * only when onCreate builds the adapter. Tapping a row first dismisses the sheet, and only after
 * dismissal is the tapped position passed to the ItemSelectListener, which may be null.
 */
package com.jaltalin.linkus.widget.popup.group;

import android.content.Context;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;

import java.util.List;

import listener.ItemSelectListener;

public class GroupPopupView extends BottomPopupView {

    private Context context;
    private List<GroupItem> items;
    private ItemSelectListener listener;
    /**
     * Stays false when the three-argument constructor is used, so that form never shows counts.
     */
    private boolean showCount=false;

    public GroupPopupView(@NonNull Context context, List<GroupItem> items, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }
    public GroupPopupView(@NonNull Context context, List<GroupItem> items,boolean showCount, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showCount=showCount;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        VerticalRecyclerView recyclerView = findViewById(R.id.rv_group);
        GroupAdapter adapter = new GroupAdapter(items,showCount);
        recyclerView.setAdapter(adapter);
        // dismissWith runs the callback after the dismiss finishes, so the listener sees the
        // position only once the sheet is gone; the position indexes the list given to the
        // constructor.
        adapter.setOnItemClickListener((baseAdapter, view, position) -> dismissWith(() -> onItemSelected(position)));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_group;
    }

    @Override
    protected int getMaxHeight() {
        // For example, on a 2000-pixel-high screen the sheet grows to at most 1400 pixels.
        return (int) (ScreenUtils2.getScreenHeight(context) * 0.7f);
    }

    private void onItemSelected(int position) {
        // With no listener, a tap just closes the sheet.
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }
}
