/*
 * Shows MenuItem rows in XPopup's AttachPopupView, a popup anchored to another view, and renders
 * them through MenuAdapter. The items and listener are kept from the constructor and bound in
 * onCreate. A tap dismisses the popup and only then passes the row position to the listener, if
 * one was given.
 */
package com.jaltalin.linkus.widget.popup.menu;

import android.content.Context;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.AttachPopupView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

import java.util.List;

import listener.ItemSelectListener;

public class MenuPopupView extends AttachPopupView {
    private List<MenuItem> items;
    private ItemSelectListener listener;

    public MenuPopupView(@NonNull Context context, List<MenuItem> items, ItemSelectListener listener) {
        super(context);
        this.listener = listener;
        this.items = items;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        VerticalRecyclerView recyclerView = findViewById(R.id.rv_menu);
        MenuAdapter adapter = new MenuAdapter(items);
        recyclerView.setAdapter(adapter);
        // Positions are indexes into the items list, and taps on disabled items are reported too.
        adapter.setOnItemClickListener((baseAdapter, view, position) -> dismissWith(() -> onItemSelected(position)));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_menu;
    }

    private void onItemSelected(int position) {
        // A null listener leaves the tap as a plain close.
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }
}
