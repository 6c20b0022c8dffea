/*
 * Runs a login screen where the user enters a username, password and server identifier, picks a
 * custom server through LoginServerConfigFragment, scans a QR code or starts SSO, and hands the
 * account to a LoginPresenter. One account object is the shared state: findView loads it from the
 * intent, and the text watchers, the server dialog callback, the result launcher and showAccount
 * edit or replace it before login validates and submits it. An account passed in with the from
 * flag, or one from a scanned QR code, logs in at once. A pending QR code or clipboard account
 * first goes through a confirmation dialog.
 */
package com.jaltalin.linkus.business.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cloud.aioc.defaultdialer.R;

import app.brand.RegionBrandInfo;
import app.brand.SimpleTextWatcher;
import app.call.AadLoginManager;
import app.call.FloatWindowHelper;
import app.call.LoginManager;
import app.call.PermissionManager;
import app.call.VideoCallManager;
import log.Logger;
import app.manager.AppManager;
import permission.PermissionHelper;
import app.task.TaskPoolManager;

import com.jaltalin.linkus.business.resetpwd.ResetPassWordActivity;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.StatusBarHelper;
import com.jaltalin.linkus.libs.utils.TextHelper;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.zxing.QRcodeActivity;

import java.util.List;

/**
 * 登录界面
 */
public class SwitchLoginActivity extends ToolBarActivity implements LoginServerConfigFragment.ServerConfigListener, LoginView {
    private CleanAbleEditText usernameEditText = null, passwordEditText = null,snEditText = null;
    private TextView configureServerTextView = null;
    private ClickImageView qrcodeImageView;
    private Button loginButton = null;
    private LinearLayout loginLayout;
    private RoundCornerButton ssoSignButton;
    /**
     * Replaced by fillAccount, showAccount, onServerConfigured and the result launcher; the
     * watchers read this field, so they act on whichever account is current.
     */
    private AccountModel account;
    private LoginPresenter presenter;
    /**
     * Shared by the QR scanner and the reset-password screen; the callback tells their results
     * apart by the extra the returned intent carries.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    public SwitchLoginActivity() {
        super(R.layout.activity_login, R.string.login_login);
    }

    /**
     * Because of the short-circuit, at most one toast shows, and the side effects of
     * checkServerInfo happen even when the account check then fails.
     */
    private void login() {
        if (checkServerInfo() && checkAccountInfo()) {
            presenter.login((BaseActivity) activity, account, true, false);
        }
    }

    /**
     * Copies the trimmed identifier field into the account on every call. Any mode other than
     * "custom", including null, is set to "lcs" and then needs a non-empty identifier; custom mode
     * passes with an empty one.
     */
    private boolean checkServerInfo() {
        String loginModel = account.getLoginMode();
        account.setPbxidentify(snEditText.getText().toString().trim());
        if (!"custom".equals(loginModel)) {
            account.setLoginMode("lcs");
            if (TextUtils.isEmpty(account.getPbxidentify())) {
                showToast(R.string.login_tip_server_sn);
                return false;
            }
        }
        return true;
    }

    /**
     * The username is stored only once it is non-empty. The password is not copied here;
     * passwordWatcher keeps the account's password current while the field has focus. Length is
     * checked after trimming, so 63 characters pass and 64 fail, and the six-dot mask passes these
     * checks.
     */
    private boolean checkAccountInfo() {
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.me_tip_empty, getString(R.string.login_username1)));
            return false;
        }
        account.setLoginName(username);
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.me_tip_empty, getString(R.string.login_password1)));
            return false;
        }
        if (password.length() > 63) {
            showToast(R.string.setting_password_limit12);
            return false;
        }
        return true;
    }

    /**
     * Watchers are detached while the fields are set, so this text neither clears the password nor
     * resets the login type; the password field shows the six-dot mask, not a real password.
     */
    private void fillAccount(AccountModel origin) {
        account = origin;
        usernameEditText.removeTextChangedListener(usernameWatcher);
        passwordEditText.removeTextChangedListener(passwordWatcher);
        usernameEditText.setText(account.getLoginName());
        String password = "......";
        passwordEditText.setText(password);
        // For this brand the identifier field shows the public IP; otherwise it shows the stored
        // identifier, or is emptied and disabled when there is none.
        if (RegionBrandInfo.isSomeOtherPartyBrand()) {
            snEditText.setText(account.getPublicIP());
            LoginManager.getInstance().setEditTextEnabled(snEditText,true);
        } else if (!TextUtils.isEmpty(account.getPbxidentify())) {
            snEditText.setText(account.getPbxidentify());
            LoginManager.getInstance().setEditTextEnabled(snEditText,true);
            configureServerTextView.setText(R.string.login_custom_setting);
        } else {
            snEditText.setText("");
            LoginManager.getInstance().setEditTextEnabled(snEditText,false);
            configureServerTextView.setText(R.string.login_server_enabled);
        }
        usernameEditText.addTextChangedListener(usernameWatcher);
        passwordEditText.addTextChangedListener(passwordWatcher);
    }

    /**
     * Posted from onResume when no QR code is pending; a null result is ignored by
     * loginWithAccount.
     */
    private void loadLocalAccount() {
        AccountModel loginAccount = LoginManager.getInstance().loginFromClipboard(activity, true);
        loginWithAccount(loginAccount, 3);
    }

    /**
     * Type 2, used for a scanned QR code, logs in straight away; other types, such as 3 for
     * pending or clipboard accounts, show the login-info dialog first and log in on confirm.
     */
    private void loginWithAccount(AccountModel origin, int loginType) {
        if (origin != null) {
            origin.setLoginType(loginType);
            fillAccount(origin);
            if (loginType == 2) {
                login();
            } else {
                startLoginFlow(account);
            }
        }
    }

    /**
     * Also fires for text set from code while attached. A trimmed name that differs from the
     * account's clears the password field and the account password and sets login type 1; clearing
     * the field in turn runs passwordWatcher.
     */
    private final TextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String originalUserName = usernameEditText.getText().toString().trim();
            if (!account.getLoginName().equals(originalUserName)) {
                passwordEditText.setText("");
                account.setPassword("");
                account.setLoginName(originalUserName);
                account.setLoginType(1);
            }
        }
    };

    /**
     * The text is stored as the password only while the field has focus, so a mask set from code
     * is never stored. Every change moves the cursor to the end and sets login type 1, which is
     * why showAccount restores the type afterwards.
     */
    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String oriPassword = passwordEditText.getText().toString();
            if (passwordEditText.hasFocus()) {
                account.setPassword(oriPassword);
            }
            passwordEditText.setSelection(oriPassword.length());
            account.setLoginType(1);
        }
    };

    /**
     * The scanner opens only after CAMERA is granted; a refusal does nothing.
     */
    private void scanQrcode() {
        PermissionManager.getInstance().requestPermissions(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> permissionsGranted) {
                Intent intent = new Intent(activity,QRcodeActivity.class);
                resultLauncher.launch(intent);
            }

            @Override
            public void onFailure(List<String> permissionsFailured) {}
        }, Manifest.permission.CAMERA);
    }

    private void refreshCurrentAccount() {
        showAccount(account);
    }

    private void startLoginFlow(AccountModel account) {
        LoginManager.getInstance().showLoginInfoDialog(activity, account, new LoginInfoView.ConfirmListener() {
            @Override
            public void onConfirm() {
                login();
            }

            @Override
            public void onCancel() {}
        });
    }

    public static void start(Context context, AccountModel account) {
        Intent intent = new Intent(context, SwitchLoginActivity.class);
        if (account != null) {
            intent.putExtra("data", account);
        }
        context.startActivity(intent);
    }

    /**
     * The from flag is added only together with an account, so the auto-login path in findView has
     * intent data to use.
     */
    public static void startFromAccount(Context context, AccountModel account) {
        Intent intent = new Intent(context, SwitchLoginActivity.class);
        if (account != null) {
            intent.putExtra("data", account);
            intent.putExtra("from", true);
        }
        context.startActivity(intent);
    }


    @Override
    public void onLoginStart() {

    }

    @Override
    public void showFormatMessage(int resId, Object... args) {
        showToast(resId, args);
    }

    /**
     * The login type is saved first because the setText calls below fire the watchers, which set
     * it to 1; the last line puts it back. Custom mode disables the identifier field.
     */
    @Override
    public void showAccount(AccountModel account) {
        this.account = account;
        int loginType = account.getLoginType();
        String loginMode = account.getLoginMode();
        if ("custom".equals(loginMode)) {
            LoginManager.getInstance().setEditTextEnabled(snEditText, false);
            configureServerTextView.setText(R.string.login_server_enabled);
        } else {
            LoginManager.getInstance().setEditTextEnabled(snEditText, true);
            configureServerTextView.setText(R.string.login_custom_setting);
        }

        if (TextUtils.isEmpty(account.getLoginName())) {
            usernameEditText.setText("");
            passwordEditText.setText("");
            snEditText.setText(account.getPbxidentify());
        } else {
            usernameEditText.setText(account.getLoginName());
            snEditText.setText(account.getPbxidentify());
            // 已有密码时显示密码掩码
            if ((loginType == 4) || (!TextUtils.isEmpty(account.getPassword()) && AppSdk.passwordIsNull() != 1)) {
                passwordEditText.setText("......");
                account.setPassword("");
            } else {
                passwordEditText.setText("");
            }
        }
        account.setLoginType(loginType);
    }

    @Override
    public void onServerConfigured(AccountModel account) {
        this.account = account;
        if ("custom".equals(account.getLoginMode())) {
            this.account = account;
            configureServerTextView.setText(R.string.login_server_enabled);
            LoginManager.getInstance().setEditTextEnabled(snEditText, false);
        } else {
            configureServerTextView.setText(R.string.login_custom_setting);
            LoginManager.getInstance().setEditTextEnabled(snEditText, true);
        }
    }

    /**
     * registerForActivityResult must be called before the activity is started, so findView calls
     * this during setup. Only RESULT_OK results with data are read.
     */
    public void registerResultLauncher() {
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // A "reslut" extra holds scanned text, parsed into an account with
                                // login type 2 so it logs in at once; a "data" extra returns an
                                // account that replaces the current one with the password field
                                // emptied.
                                if (data.hasExtra("reslut")) {
                                    String raw = data.getStringExtra("reslut");
                                    if (!TextUtils.isEmpty(raw)) {
                                        AccountModel account = LoginManager.getInstance().parseQrCodeLogin(activity, raw, true);
                                        loginWithAccount(account, 2);
                                    }
                                } else if (data.hasExtra("data")) {
                                    Intent intent = result.getData();
                                    account = IntentUtils.getSerializableExtra(intent, "data", AccountModel.class);
                                    refreshCurrentAccount();
                                    clearPassword();
                                }
                            }

                        }
                    }
                }
        );
    }

    @Override
    public void showMessage(int resId) {
        showToast(resId);
    }

    @Override
    public void findView() {
        // The presenter is created first because the from-account path below calls login(), which
        // uses it.
        presenter = new LoginPresenterImpl(this);
        StatusBarHelper.setColor(activity, getResources().getColor(R.color.all_bg), 1);
        boolean extra = getIntent().hasExtra("data");
        boolean isFromAccount = getIntent().getBooleanExtra("from", false);
        if (extra) {
            account = IntentUtils.getSerializableExtra(getIntent(), "data", AccountModel.class);
        } else {
            account = new AccountModel();
        }
        loginLayout = findViewById(R.id.login_linearlayout);
        usernameEditText = findViewById(R.id.et_login_username);
        passwordEditText = findViewById(R.id.et_login_password);
        snEditText = findViewById(R.id.et_login_sn);
        configureServerTextView = findViewById(R.id.tv_login_configure_server);
        loginButton = findViewById(R.id.btn_login);
        qrcodeImageView = findViewById(R.id.iv_login_qrcode);
        ssoSignButton = findViewById(R.id.btn_sso_sign);

        findViewById(R.id.space_empty).setVisibility(View.GONE);
        findViewById(R.id.tv_login_forget_password).setVisibility(View.GONE);
        findViewById(R.id.iv_logo).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        findViewById(R.id.tv_copyright).setVisibility(View.GONE);
        // Non-default regions show the server settings link and give the identifier field a
        // server-number hint.
        if (RegionBrandInfo.isAnyNonDefaultRegion()) {
            findViewById(R.id.tv_login_configure_server).setVisibility(View.VISIBLE);
            snEditText.setHint(R.string.login_server_sn);
        }
        // With the from flag the intent's account is filled in, given login type 3 and logged in
        // immediately; otherwise showAccount displays it or a new empty account.
        if (isFromAccount) {
            fillAccount(account);
            account.setLoginType(3);
            login();
        } else {
            refreshCurrentAccount();
        }
        setListener();
        TextHelper.applyInputLimit(snEditText, 255, null, true);
        registerResultLauncher();
        AadLoginManager.getInstance().initMsalAppAsync((BaseActivity) activity);
    }

    @Override
    public void clearPassword() {
        passwordEditText.setText("");
    }

    public void showServerConfigDialog() {
        // Passes fromAccount as true, so the dialog edits only this account and writes nothing to
        // preferences, and registers this activity as its listener.
        LoginServerConfigFragment dialog = LoginServerConfigFragment.newInstance(account, true, this);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void showLongMessage(int resId) {
        showLongToast(resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgressDialog();
        presenter.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ssoSignButton.setVisibility(RegionBrandInfo.isChinaSouthAfricaOrDefaultDialer() ? View.VISIBLE : View.GONE);
        NotificationUtils.cancelAllNotifications(this);
        // Runs on every resume, including the return from the scanner. A pending QR code goes
        // through the confirmation dialog with type 3; otherwise the clipboard lookup is posted to
        // the decor view so it runs after onResume returns.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingQrCode())) {
            AccountModel account = LoginManager.getInstance().parseQrCodeLogin(activity, LoginManager.getInstance().getPendingQrCode(), true);
            loginWithAccount(account, 3);
        } else {
            getWindow().getDecorView().post(this::loadLocalAccount);
        }
    }

    public void setListener() {
        setLeftIv(R.drawable.icon_close, view -> {
            // While a login is in progress, closing opens the account manager and finishes the
            // other activities; otherwise only this screen closes.
            if (LoginManager.getInstance().isLoggingIn()) {
                AccountManagerActivity.start(activity);
                AppManager.finishAllExceptAccountManager();
            } else {
                finish();
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
            }
        });
        configureServerTextView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
                usernameEditText.clearFocus();
                passwordEditText.clearFocus();
                snEditText.clearFocus();
                //进入服务器配置界面
                showServerConfigDialog();
            }
        });
        loginButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                login();
            }
        });
        // Removing before adding keeps one copy of each watcher, since fillAccount may already
        // have attached them in findView.
        usernameEditText.removeTextChangedListener(usernameWatcher);
        passwordEditText.removeTextChangedListener(passwordWatcher);
        usernameEditText.addTextChangedListener(usernameWatcher);
        passwordEditText.addTextChangedListener(passwordWatcher);
        // Focusing clears the field, and the watcher, now seeing focus, empties the account
        // password, so the mask never becomes part of a typed password.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEditText.setText("");
                }
            }
        });
        passwordEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter hides an active keyboard and clicks the login button, consuming the key;
                // without an InputMethodManager the key is left to default handling.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        loginButton.performClick();
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        qrcodeImageView.setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View view) {
                // Scanning is refused while a video call shows in the floating window.
                if (FloatWindowHelper.getInstance().isFloatWindowShowing() && VideoCallManager.getInstance().isVideoCall()) {
                    ToastUtils.showNotice(R.string.call_floatboard_notAllowed);
                    Logger.log("悬浮窗不支持该操作");
                    return;
                }
                scanQrcode();
            }
        });
        findViewById(R.id.tv_login_forget_password).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (NetworkUtils2.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, ResetPassWordActivity.class);
                    if (account != null) {
                        // The current identifier field is copied into the account first; the
                        // launcher's "data" branch takes the account the screen returns.
                        account.setPbxidentify(snEditText.getText().toString().trim());
                        intent.putExtra("data", account);
                    }
                    resultLauncher.launch(intent);
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });
        findViewById(R.id.btn_sso_sign).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The AadLoginManager logout runs on the data-sync executor, and the new login
                // starts on the main thread in onPostExecute only after it ends; the cast holds
                // because findView creates a LoginPresenterImpl.
                new BackgroundTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        AadLoginManager.getInstance().logout();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        AadLoginManager.getInstance().login((BaseActivity) activity, (LoginPresenterImpl) presenter);
                    }
                }.executeOnExecutor2(TaskPoolManager.getInstance().getDataSyncExecutor());
            }
        });
    }

    @Override
    public void onLoginFinish() {
    }

    @Override
    public void showWaitTime(long percent) {

    }

    @Override
    public void showTextMessage(String msg) {
        showToast(msg);
    }
}
