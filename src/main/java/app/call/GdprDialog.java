/*
 * Shows a consent dialog with a linked privacy-policy name and agree and cancel buttons, reporting
 * the choice through Callback. Only one dialog is held at a time: show dismisses any earlier one,
 * and the buttons and the activity's ON_DESTROY observer each dismiss it and clear the field.
 * Agreeing also stores the acceptance flag in shared preferences before the callback runs.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;

public class GdprDialog {

    private static volatile GdprDialog instance;

    /**
     * Static handler shared by every dialog this singleton shows.
     */
    private final DialogInterface.OnKeyListener keyListener = GdprDialog::handleBackKey;

    /**
     * The dialog currently shown, or null once a button or the activity's destruction has closed
     * it.
     */
    private AlertDialog dialog;

    public interface Callback {

        void onAgree();

        void onCancel();
    }

    public static GdprDialog getInstance() {
        if (instance == null) {
            synchronized (GdprDialog.class) {
                if (instance == null) {
                    instance = new GdprDialog();
                }
            }
        }

        return instance;
    }

    /**
     * Always false; it does not read the flag that saveGdprAccepted writes.
     */
    public boolean isRequired() {
        return false;
    }

    /**
     * Show the custom GDPR dialog.
     */
    public void show(Activity activity, Callback callback) {
        // A finishing or destroyed activity can no longer host a window, so nothing is shown and
        // the callback is never called.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Dismisses a dialog left from an earlier call so two never stack.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        this.dialog = new AlertDialog.Builder(activity).create();
        // Registered before show, tying this dialog to the activity's lifecycle.
        releaseOnDestroy(activity, this.dialog);
        this.dialog.show();
        // The key listener and the touch-outside setting together leave the two buttons as the
        // only way to close it.
        this.dialog.setOnKeyListener(keyListener);
        this.dialog.setCanceledOnTouchOutside(false);

        Window window = this.dialog.getWindow();
        if (window != null) {
            // Content is replaced after show, because AlertDialog installs its own layout when
            // first shown and would overwrite an earlier one.
            window.setContentView(R.layout.layout_hwgdpr_dialog);
            window.setLayout(ScreenUtils2.dp2px(activity, 320.0F), WindowManager.LayoutParams.WRAP_CONTENT);

            String desc = activity.getString(R.string.hw_gdpr_dialog_text);
            String policyName = activity.getString(R.string.hw_gdpr_dialog_name);
            // The first '#' index becomes the link start, so the text must hold the "####"
            // placeholder with no '#' before it. Example: "Read #### now" with the name "Privacy
            // Policy" gives start 5 and a span from 5 to 19.
            int start = desc.indexOf("#");
            desc = desc.replace("####", policyName);

            SpannableStringBuilder style = new SpannableStringBuilder(desc);
            // The link span makes the name tappable through LinkMovementMethod below; the color
            // span covers the same range.
            style.setSpan(new URLSpan(getPrivacyPolicyUrl(activity.getApplicationContext())), start, start + policyName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getInstance().getAppContext(), R.color.selector_btn_color_blue)), start, start + policyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView tvDesc = window.findViewById(R.id.tv_desc);
            tvDesc.setText(style);
            tvDesc.setMovementMethod(LinkMovementMethod.getInstance());

            // Both buttons capture this call's callback.
            window.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClicked(callback, v));
            window.findViewById(R.id.btn_ok).setOnClickListener(v -> onAgreeClicked(callback, v));
        }
    }

    /**
     * Picks one of four addresses, first by region and then by dark mode; the dark variants add
     * query parameters.
     */
    public String getPrivacyPolicyUrl(Context context) {
        if (ScreenUtils.isChineseRegion()) {
            if (ScreenUtils.isDarkMode(context)) {
                return "https://www.dialer-cn.example/privacy-policy/?mode=dark&system=android";
            } else {
                return "https://www.dialer-cn.example/privacy-policy/";
            }
        } else {
            if (ScreenUtils.isDarkMode(context)) {
                return "https://www.dialer.example/privacy-policy/?mode=dark&system=android";
            } else {
                return "https://www.dialer.example/privacy-policy/";
            }
        }
    }

    /**
     * True while the dialog is on screen.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void saveGdprAccepted() {
        SpUtils.put("hw_gdpr", Boolean.TRUE);
    }

    /** The activity is always one of the app's AppCompat screens, so it has a lifecycle. */
    private void releaseOnDestroy(Activity activity, AlertDialog shown) {
        ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            // Acts only if the field still holds this dialog, so destroying an older activity does
            // not close a dialog shown later elsewhere.
            if (event == Lifecycle.Event.ON_DESTROY && dialog == shown) {
                shown.dismiss();
                dialog = null;
            }
        });
    }

    /**
     * Saves the acceptance before dismissing and before onAgree, so the flag is already set when
     * the callback runs.
     */
    private void onAgreeClicked(Callback callback, View view) {
        saveGdprAccepted();

        dialog.dismiss();
        dialog = null;

        if (callback != null) {
            callback.onAgree();
        }
    }

    private void onCancelClicked(Callback callback, View view) {
        dialog.dismiss();
        dialog = null;

        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Consumes back key events that are not repeats, so back does not cancel the dialog.
     */
    private static boolean handleBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

}
