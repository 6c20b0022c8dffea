/*
 * A bubble popup attached to another view that shows the layout_dialpad_guide layout. Its B
 * override first runs the superclass B, then passes a colour and several pixel values computed by
 * d_2.k to inherited setters, and makes a tap on the tv_guide text call n().
 */
package com.jaltalin.linkus.business.guide;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.lxj.xpopup.util.d_2;

public class DialPadBubbleAttachPopup extends BubbleAttachPopupView {
    public DialPadBubbleAttachPopup(@NonNull Context context) {
        super(context);
    }

    private void onTipClick(View v) {
        n();
    }

    @Override
    protected void B() {
        super.B();
        // The blue_6 colour goes to S, 0 goes to V and U, and the remaining values are sizes
        // converted by d_2.k with the given numbers.
        S(getResources().getColor(R.color.blue_6));
        V(0);
        U(0);
        T(d_2.k(getContext(), 8));
        R(d_2.k(getContext(), 8));
        P(d_2.k(getContext(), 9));
        Q(d_2.k(getContext(), 2));
        // tv_guide is looked up in the layout returned by getImplLayoutId, so it must exist in
        // layout_dialpad_guide.
        TextView tvGuide = findViewById(R.id.tv_guide);
        tvGuide.setOnClickListener(this::onTipClick);

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_dialpad_guide;
    }
}
