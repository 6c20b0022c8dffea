/*
 * Opens the call screen from the floating call window. A click hides the window tagged
 * "FLOAT_WINDOW", clears the helper's showing flag, then asks CallManager to start the call
 * activity.
 */
package app.call;

import android.content.Context;
import android.view.View;

import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;

import app.floatcore.FloatWindow;

class FloatClickListener extends NoDoubleClickListener {
    final FloatWindowHelper helper;
    final Context context;
    FloatClickListener(FloatWindowHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }
    @Override
    protected void onNoDoubleClick(View v) {
        FloatWindow.hide("FLOAT_WINDOW");
        helper.setFloatWindowShowing(false);
        CallManager.getInstance().startCallActivity(context, null);
    }
}
