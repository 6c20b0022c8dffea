// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: popup whose content sits in the
// middle of the screen, at most 80% of the screen wide unless the subclass says otherwise.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;


public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
        popupContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected int getMaxWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }
}
