/*
 * Shows a list of status tips. The constructors inflate the tip layout into this view and find its
 * list. setData swaps in a new TipBarAdapter and hides the list when there are no tips, after
 * which callers can attach a click listener and ask whether the rejoin tip is on screen. setData
 * must run before setItemClickListener, since the adapter only exists after it.
 */
package com.jaltalin.linkus.business.main.tip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.TipModel;

import java.util.List;

import listener.ItemClickListener2;

public class TipBar extends LinearLayout {

    private VerticalRecyclerView contentList;
    private List<TipModel> tips;
    private TipBarAdapter adapter;

    public TipBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TipBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the parent attaches the layout's views to the bar, so root is the
        // bar itself.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_tip_bar, this);
        contentList = root.findViewById(R.id.content_list);
    }

    public boolean isRejoinTipVisible() {
        boolean result = false;
        // True only when the list is visible and the text form of the tip list, built from each
        // TipModel's toString, contains the character 3.
        if(contentList != null && contentList.getVisibility() == VISIBLE){
            if(tips != null){
                if(tips.toString().contains("3")){
                    //request rejoin group conference
                    result = true;
                }
            }
        }

        return result;
    }

    public void setData(List<TipModel> tips){
        this.tips = tips;
        // A null or empty list sets the list to GONE, so the bar takes no space.
        if(tips != null && tips.size() > 0){
            contentList.setVisibility(VISIBLE);
        }else {
            contentList.setVisibility(GONE);
        }

        // Each call replaces the adapter, so a listener set earlier is dropped and has to be set
        // again.
        adapter = new TipBarAdapter(tips);
        contentList.setAdapter(adapter);
    }

    public void setItemClickListener(ItemClickListener2 listener){
        adapter.setOnItemClickListener(listener);
    }
}
