/*
 * Shows which other clients of this account are logged in, read from a login-mode bit mask, and
 * lets the user log out the desktop client. findView wires the logout button behind a confirm
 * dialog, subscribes to LoginInfoEvent and draws the rows once; each later event redraws them
 * through refresh. logoutPc calls AppSdk.letPcLogout off the main thread. On a zero result it
 * marks the saved login result as having no desktop login and posts LoginInfoEvent, which makes
 * every subscriber, this screen included, read the mode again.
 */
package com.jaltalin.linkus.business;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.LoginResultModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.call.LoginManager;
import app.call.LoginModeManager;
import event.LoginInfoEvent;
import log.Logger;

/**
 * The clients on which this account is logged in besides this phone (Me tab, login-mode icon):
 * the desktop client (Windows or macOS) and the web client. The desktop client can be logged out
 * from here. The list follows the PBX's login notices (LoginInfoEvent); when no other client is
 * left the screen closes.
 */
public class AlreadyLoggedInActivity extends ToolBarActivity {

    private View pcRow;
    private TextView pcText;
    private View webRow;

    public AlreadyLoggedInActivity() {
        super(R.layout.activity_already_logged_in, R.string.me_login_other_devices);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlreadyLoggedInActivity.class));
    }

    @Override
    public void findView() {
        pcRow = findViewById(R.id.layout_pc_login);
        pcText = findViewById(R.id.tv_pc_login);
        webRow = findViewById(R.id.layout_web_login);
        findViewById(R.id.btn_pc_logout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                DialogUtils.showConfirmDialog(activity, 0, R.string.me_login_desktop_logout_tip,
                        R.string.me_login_logout, R.string.public_cancel,
                        (dialog, which) -> {
                            dialog.dismiss();
                            logoutPc();
                        }, null, true);
            }
        });
        // EventBus throws when the same subscriber registers twice, so a repeated findView must
        // not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after registering, so the rows are drawn before any notice arrives.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginModeNotify(LoginInfoEvent event) {
        refresh();
    }

    private void refresh() {
        int loginMode = LoginModeManager.getInstance().getLoginMode();
        // Zero or a negative mode means no other client; returning at once keeps the closing
        // screen's rows untouched.
        if (loginMode <= 0) {
            // Nothing else is logged in any more.
            finish();
            return;
        }
        // Bit 1 is Windows, bit 2 macOS and bit 3 web; bit 0 is not read here. For example, mode
        // 10 (binary 1010) shows the desktop row with the Windows text and also shows the web row.
        boolean windows = (loginMode & (1 << 1)) != 0;
        boolean mac = (loginMode & (1 << 2)) != 0;
        boolean web = (loginMode & (1 << 3)) != 0;
        pcRow.setVisibility(windows || mac ? View.VISIBLE : View.GONE);
        // When both desktop bits are set, the macOS text is shown.
        pcText.setText(mac ? R.string.me_login_desktop_mac : R.string.me_login_desktop_windows);
        webRow.setVisibility(web ? View.VISIBLE : View.GONE);
    }

    /** Asks the PBX to log the desktop client out; when it did, the login shows no desktop client. */
    private void logoutPc() {
        // Without a network the call is not made; the toast tells the user instead.
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Runs on the background thread; onPostExecute gets its result on the main thread.
                return AppSdk.letPcLogout();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                closeProgressDialog();
                Logger.info("letPcLogout result=%d", result);
                // The null check comes before unboxing, and a null or non-zero result counts as a
                // failure.
                if (result != null && result == 0) {
                    LoginResultModel loginResult = LoginManager.getInstance().getLoginResultModel();
                    if (loginResult != null) {
                        loginResult.setPcLogin("no");
                        LoginManager.getInstance().saveLoginResultModel(loginResult);
                    }
                    showToast(R.string.me_login_desktop_logged_out);
                    // Subscribers then redraw from LoginModeManager, so the desktop row hides once
                    // the mode has no desktop bit.
                    EventBus.getDefault().post(new LoginInfoEvent());
                } else {
                    showToast(R.string.me_login_logout_failed);
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in findView, so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
