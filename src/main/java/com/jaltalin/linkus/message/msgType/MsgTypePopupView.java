/*
 * Shows a bottom sheet listing the caller's MsgTypeItem objects, one row each, with the checked
 * item coloured and ticked. A row tap dismisses the sheet and only then reports the row's position
 * to the ItemSelectListener. Cancel dismisses without reporting anything.
 */
package com.jaltalin.linkus.message.msgType;

import android.content.Context;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

import listener.ItemSelectListener;

/**
 * Sheet for choosing which conversations the recent list shows (all, recent, archived). The
 * filter in use is ticked; a tap closes the sheet, then gives the index of the choice.
 */
public class MsgTypePopupView extends BottomPopupView {
    /**
     * Kept as given; an item's index in this list is the position reported to the listener.
     */
    private final List<MsgTypeItem> items;
    private final ItemSelectListener listener;

    public MsgTypePopupView(@NonNull Context context, List<MsgTypeItem> items, ItemSelectListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        VerticalRecyclerView recyclerView = findViewById(R.id.rv_msg_type);
        MsgTypeAdapter adapter = new MsgTypeAdapter(items);
        recyclerView.setAdapter(adapter);
        // dismissWith runs the callback after the dismiss, so the listener acts once the sheet is
        // gone.
        adapter.setOnItemClickListener((a, view, position) -> dismissWith(() -> onItemSelected(position)));
        findViewById(R.id.tv_msg_type_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_msg_type;
    }

    /**
     * With a null listener a tap only closes the sheet.
     */
    private void onItemSelected(int position) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    private static class MsgTypeAdapter extends BaseQuickAdapter<MsgTypeItem, BaseViewHolder> {
        MsgTypeAdapter(List<MsgTypeItem> data) {
            super(R.layout.item_msg_type, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, MsgTypeItem item) {
            holder.setText(R.id.tv_msg_type_name, item.getTitleRes());
            // The checked item gets the highlight colour; the others are gray.
            holder.setTextColorRes(R.id.tv_msg_type_name, item.isChecked() ? R.color.message_option_checked : R.color.gray_9);
            // The tick shows only on the checked row.
            holder.setGone(R.id.iv_msg_type_checked, !item.isChecked());
        }
    }
}
