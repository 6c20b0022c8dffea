/*
 * Compound tile used on the "me" page: it inflates item_me_info into itself and exposes setters
 * for the label, icon, icon background colour and an update dot.
 */
package com.jaltalin.linkus.business.main.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.BadgeView;

public class TabMeItem  extends LinearLayout {

    private View rootView;

    private TextView textView;

    private ImageView iconView;

    private CardView bgCard;

    private BadgeView badgeView;


    /**
     * Only attribute-taking constructors exist, so the tile is meant to be inflated from a layout;
     * creating it in code requires passing attrs, which may be null.
     */
    public TabMeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public TabMeItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {

        // Inflating with this as the parent attaches the layout and returns this same view, so
        // rootView refers to the tile itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_me_info, this);
        textView = rootView.findViewById(R.id.tv_tab_me_content);
        iconView = rootView.findViewById(R.id.iv_tab_me);
        bgCard = rootView.findViewById(R.id.cv_logo);
        badgeView = rootView.findViewById(R.id.bv_tab_me_update);
    }

    public String getText() {
        // The label comes back trimmed of surrounding whitespace.
        return textView.getText().toString().trim();
    }

    public void setTabMeBg(int color){
        bgCard.setCardBackgroundColor(color);
    }

    public void setTabMeIv(int resId){
        iconView.setImageResource(resId);
    }

    public void setTabMeTv(int resId){
        textView.setText(resId);
    }

    public void setTextUpdate(boolean showUpdate){
        // The badge shows only a dot, not a count.
        badgeView.showDotView(showUpdate);
    }

    public void setVisible(boolean visible){
        if (visible){
            rootView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden tile takes no space in its parent's layout.
            rootView.setVisibility(GONE);
        }
    }
}
