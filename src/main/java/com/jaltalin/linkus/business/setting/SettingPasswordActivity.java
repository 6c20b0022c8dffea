/*
 * Lets the user set a new password, either from settings or as a required step after login.
 * start() opens it with from set to 409; in that mode the current-password field is hidden, Back
 * does nothing, and an empty old password is sent. The login result decides which strength rules
 * and tip apply, and a sticky ImStatusEvent can later replace strongPwd. Save checks the network
 * and permission 16 first. It then runs validateOld, validateNew, checkLength and validateConfirm
 * in a chain, and only then calls modifyPasswordBlock in the background. The result code is mapped
 * to an error dialog.
 */
package com.jaltalin.linkus.business.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.PrefsUtils;
import com.jaltalin.linkus.libs.widget.ErrorEditText;
import com.jaltalin.linkus.model.LoginResultModel;

import app.brand.RegionBrandInfo;

import app.call.LoginManager;

import event.ImStatusEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionManager;

/**
 * 修改密码
 */
public class SettingPasswordActivity extends ToolBarActivity {

    private ErrorEditText oldPasswordEt = null;
    private ErrorEditText newPasswordEt = null;
    private ErrorEditText confirmPasswordEt = null;
    private TextView currentPasswordTv = null;
    private View currentPasswordLine = null;

    private String oldPassword = null;
    private String newPassword = null;
    private String confirmPassword = null;

    /**
     * Compared case-insensitively with "yes". It raises the minimum length to 10 and selects the
     * stronger tip and error texts.
     */
    private String strongPwd;
    /**
     * When true, the minimum length is 10 and the new-password field gets no input filter.
     */
    private boolean initialPassword = false;
    private boolean forcePassword = false;

    /**
     * 409 means the screen was opened through start(). Any other value, including the default 0,
     * is the ordinary settings path.
     */
    private int from;

    public SettingPasswordActivity() {
        super(R.layout.activity_setting_password, R.string.setting_password_management);
    }

    @Override
    public void findView() {
        // Guarded because findView registers while onDestroy unregisters. The sticky subscription
        // then delivers any ImStatusEvent posted before this screen opened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StringBuilder builder = new StringBuilder();
        // Switched back off in onDestroy, so the flag is on only while this screen exists.
        App.getInstance().setVoipEnabled(true);
        currentPasswordTv = findViewById(R.id.setting_current_password);
        currentPasswordLine = findViewById(R.id.setting_current_line);
        oldPasswordEt = findViewById(R.id.setting_current_password_et);
        newPasswordEt = findViewById(R.id.setting_new_password_et);
        confirmPasswordEt = findViewById(R.id.setting_confirm_password_et);
        TextView tipTv = findViewById(R.id.tv_pwd_tip);

        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        LoginResultModel resultModel;
        // The 409 path reads the login result passed in the intent. The settings path uses the
        // result already held by LoginManager.
        if (from == 409) {
            resultModel = IntentUtils.getParcelable(intent, "data", LoginResultModel.class);
            // 隐藏当前密码输入
            setPasswordVisibility(View.GONE);
            setActionBarTitle(R.string.setting_password_change);
            showBack(false);
            builder.append(getString(R.string.login_tip_changepassword));
        } else {
            resultModel = LoginManager.getInstance().getLoginResultModel();
            // 显示全部信息
            setPasswordVisibility(View.VISIBLE);
            setLeftTv(R.string.public_cancel, this::onCancel);
        }
        // With no login result, both flags stay false and strongPwd stays null, so the weakest tip
        // is shown. Otherwise the tip priority is forcePassword, then initialPassword, then
        // strongPwd "yes".
        if (resultModel != null) {
            strongPwd = resultModel.getStrongPwd();
            initialPassword = LoginManager.getInstance().isSupportedServerType(resultModel);
            forcePassword = LoginManager.getInstance().isPCloud(resultModel);
        }
        // 密码强度提示
        if (forcePassword) {
            builder.append(getString(R.string.setting_password_tip3));
        } else if (initialPassword) {
            builder.append(getString(R.string.settings_password_password_tip3));
        } else if ("yes".equalsIgnoreCase(strongPwd)) {
            builder.append(getString(R.string.setting_password_tip1));
        } else {
            builder.append(getString(R.string.setting_password_tip2));
        }
        tipTv.setText(builder.toString());

        setRightTv(R.string.public_save, saveListener);

        // The 63-character limit matches the under-64 check in checkLength. The new and confirm
        // fields use the same condition, so both get the password filter exactly when
        // initialPassword is false.
        ColorTextUtils.setupInput(oldPasswordEt, 63, null, true);
        ColorTextUtils.setupInput(newPasswordEt, 63, initialPassword ? null : InputFilterFactory.getPasswordFilter(), true);
        ColorTextUtils.setupInput(confirmPasswordEt, 63, !initialPassword ? InputFilterFactory.getPasswordFilter() : null, true);
        // 禁止粘贴
        ColorTextUtils.disablePaste(newPasswordEt);
        // Paste is blocked on both new-password fields, so the confirmation has to be typed.
        ColorTextUtils.disablePaste(confirmPasswordEt);
    }

    private void onCancel(View view) {
        finish();
    }

    /**
     * The status becomes strongPwd, and the sticky event is removed so it is not delivered again
     * to a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleImStatusChanged(ImStatusEvent event) {
        strongPwd = event.getStatus();
        EventBus.getDefault().removeStickyEvent(event);
    }

    public static void start(Activity activity, LoginResultModel resultModel) {
        // Drops the stored password before the forced change begins.
        PrefsUtils.remove(activity, "login_passwd", "password");

        boolean privacy = LoginManager.getInstance().shouldShowPrivacyPolicy(resultModel.getShowPrivacyPolicy());
        // startActivities puts the last intent on top, so the privacy screen shows first with the
        // password screen beneath it. The caller is finished in both branches.
        if (RegionBrandInfo.canUseService(resultModel) && privacy) {
            activity.startActivities(new Intent[]{createIntent(activity, resultModel), createGdPrIntent(activity, resultModel)});
        } else {
            activity.startActivity(createIntent(activity, resultModel));
        }
        activity.finish();
    }

    @NonNull
    private static Intent createIntent(Activity activity, LoginResultModel resultModel) {
        Intent intent = new Intent(activity, SettingPasswordActivity.class);
        intent.putExtra("from", 409);
        intent.putExtra("data", resultModel);
        return intent;
    }

    @NonNull
    private static Intent createGdPrIntent(Activity activity, LoginResultModel resultModel) {
        Intent intent = new Intent(activity, GdPrActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("IS409", true);
        intent.putExtra("data", resultModel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Shows or hides the three current-password views together and moves focus to the first
     * visible input. The keyboard is then kept visible.
     */
    private void setPasswordVisibility(int visibility) {
        currentPasswordTv.setVisibility(visibility);
        oldPasswordEt.setVisibility(visibility);
        currentPasswordLine.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            oldPasswordEt.setFocusable(true);
            oldPasswordEt.setFocusableInTouchMode(true);
            oldPasswordEt.requestFocus();
        } else {
            newPasswordEt.setFocusable(true);
            newPasswordEt.setFocusableInTouchMode(true);
            newPasswordEt.requestFocus();
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private final View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The checks run in order (network, permission 16, then field validation), and each
            // shows its own message and stops. The progress dialog is shown only after all of them
            // pass.
            if (!NetworkUtils2.isNetworkConnected(activity)) {
                showToast(R.string.nonetworktip_error);
                return;
            }
            if (!PermissionManager.getInstance().isGranted(16)) {
                showToast(R.string.login_forgetpassword_error_ras);
                return;
            }

            if (!validateOld()) {
                return;
            }
            showProgressDialog(R.string.public_saving);
            new BackgroundTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    // In the 409 mode the hidden current-password field is ignored and an empty
                    // old password is sent.
                    return from == 409 ?
                            AppSdk.modifyPasswordBlock("", newPassword) :
                            AppSdk.modifyPasswordBlock(oldPassword, newPassword);
                }

                @Override
                protected void onPostExecute(Integer resultCode) {
                    closeProgressDialog();
                    // Result codes map to messages: 401 wrong old password, 405 new equals old,
                    // and 406 new equals the initial password. 412 and 413 are strength failures,
                    // and any other code shows a general failure.
                    switch (resultCode) {
                        case 0:
                            break;
                        case 401:
                            showError(getString(R.string.setting_password_old1));
                            break;
                        case 405:
                            showError(getString(R.string.setting_new_old_same));
                            break;
                        case 406:
                            showError(getString(R.string.setting_new_intial_same));
                            break;
                        case 412:
                            // Same priority as the tip in findView, so the error repeats the rule
                            // the user was shown.
                            if (forcePassword) {
                                showError(getString(R.string.setting_password_tip3));
                            } else if ("yes".equalsIgnoreCase(strongPwd)) {
                                showError(getString(R.string.setting_password_new1));
                            } else {
                                showError(getString(R.string.setting_password_new2));
                            }
                            break;
                        case 413:
                            showError(getString(R.string.settings_password_password_tip3));
                            break;
                        default:
                            showError(getString(R.string.setting_password_change_failed));
                            break;
                    }
                }
            }.executeParallel();
        }
    };

    /**
     * Reads and trims all three fields, then requires a non-empty old password, except in the 409
     * mode. Each later check returns false after showing its own dialog.
     */
    private boolean validateOld() {
        boolean valid;
        oldPassword = oldPasswordEt.getText().toString().trim();
        newPassword = newPasswordEt.getText().toString().trim();
        confirmPassword = confirmPasswordEt.getText().toString().trim();

        if (from != 409) {
            if (!TextUtils.isEmpty(oldPassword)) {
                valid = validateNew();
            } else {
                showError(getString(R.string.setting_tip_old_empty));
                valid = false;
            }
        } else {
            valid = validateNew();
        }
        return valid;
    }

    /**
     * An empty new password stops here. Otherwise the minimum length is 10 when initialPassword is
     * set or strongPwd is "yes", and 6 in all other cases.
     */
    private boolean validateNew() {
        if (!TextUtils.isEmpty(newPassword)) {
            if (initialPassword || "yes".equalsIgnoreCase(strongPwd)) {
                return checkLength(10);
            } else {
                return checkLength(6);
            }
        } else {
            showError(getString(R.string.setting_tip_new_empty));
            return false;
        }
    }

    /**
     * Accepts only lengths from length up to 63. Example: with strongPwd "yes", an 8-character
     * password fails the minimum and the message is formatted with 10. A 64-character one shows
     * the limit12 message instead.
     */
    private boolean checkLength(int length) {
        if (newPassword.length() >= length) {
            if (newPassword.length() < 64) {
                // Both paths run isPasswordValid before confirmation.
                if (InputFilterFactory.isPasswordValid(newPassword, length)) {
                    return validateConfirm();
                } else {
                    if (initialPassword) {
                        showError(getString(R.string.settings_password_password_tip3));
                    } else {
                        // Length 6 means the weak rule applies, so the weak-rule message is shown;
                        // 10 shows the strong-rule one.
                        showError(length == 6 ? getString(R.string.setting_password_new2) : getString(R.string.setting_password_new1));
                    }
                }
            } else {
                showError(getString(R.string.setting_password_limit12));
            }
        } else {
            showError(getString(R.string.setting_password_limit1, length));
        }
        return false;
    }

    /**
     * Order matters. An empty confirmation is reported first, then new equal to old, and only then
     * a mismatch between the new and confirmed passwords.
     */
    private boolean validateConfirm() {
        if (!TextUtils.isEmpty(confirmPassword)) {
            if (!oldPassword.equals(newPassword)) {
                if (newPassword.equals(confirmPassword)) {
                    return true;
                } else {
                    showError(getString(R.string.setting_password_confirm));
                }
            } else {
                showError(getString(R.string.setting_new_old_same));
            }
        } else {
            showError(getString(R.string.setting_confirm_empty));
        }
        return false;
    }

    private void showError(String msg) {
        // Results arrive asynchronously and may land after the screen has closed. The check keeps
        // a dialog from being attached to an activity that is going away.
        if (!this.isFinishing() && !this.isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(this).setTitle(ColorTextUtils.buildTitle(this, R.string.public_tip, R.color.text_title))
                    .setMessage(msg)
                    .setPositiveButton(R.string.public_ok, (dialogInterface, i) -> {
                        onDialogDismiss(dialogInterface, i);
                    });
            builder.create().show();
        }
    }

    private static void onDialogDismiss(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public void onBackPressed() {
        // In the 409 mode Back does nothing, so the screen can only be left by its own actions.
        if (from != 409) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration and the VoIP flag set in findView.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        App.getInstance().setVoipEnabled(false);
    }
}
