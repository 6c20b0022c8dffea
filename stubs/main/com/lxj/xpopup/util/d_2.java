// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: its screen helper, under the
// callers' name; k() turns dp into px.
package com.lxj.xpopup.util;

import android.content.Context;

public final class d_2 {
    private d_2() {
    }

    public static int k(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
