/*
 * Shows a bottom sheet of ImCallItems supplied by the caller, with its title set in the shared
 * title typeface. B builds the list through ImCallAdapter. A row tap forwards its position to the
 * ItemSelectListener inside p, and the sheet's height is capped at 70% of the screen.
 */
package com.jaltalin.linkus.widget.popup.call.im;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;

import java.util.List;

import listener.ItemSelectListener;

/***
 * 即时通讯发起通话弹窗
 */
public class ImCallPopupView extends BottomPopupView {
    private Context context;
    private List<ImCallItem> items;
    private ItemSelectListener listener;

    public ImCallPopupView(@NonNull Context context, List<ImCallItem> items, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_im_call;
    }

    @Override
    protected void B() {
        super.B();
        ((TextView) findViewById(R.id.tv_title)).setTypeface(CollectionUtils.getTitleTypeface());
        VerticalRecyclerView recyclerView = findViewById(R.id.rv);
        ImCallAdapter adapter = new ImCallAdapter(items);
        recyclerView.setAdapter(adapter);
        // The listener may be null; a tap still runs p but then reports nothing.
        adapter.setOnItemClickListener((adapter1, view, position) -> p(() -> {
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }));
    }

    @Override
    protected int getMaxHeight() {
        // On a screen 2000 pixels high the cap is 1400 pixels; the cast truncates the float
        // product toward zero.
        return (int) (ScreenUtils2.getScreenHeight(context) * .7f);
    }
}
