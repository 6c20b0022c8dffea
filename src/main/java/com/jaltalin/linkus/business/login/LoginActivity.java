/*
 * Login screen that builds an AccountModel from the username, password and server SN fields,
 * validates it, and hands it to LoginPresenter. An account can also come from a scanned QR code,
 * the clipboard, a pending QR code held by LoginManager, the server configuration fragment, or a
 * returned activity result, and each of these replaces the shared account field. Two text watchers
 * copy user edits back into that field. applyAccount detaches them while it fills the fields, and
 * showAccount restores the login type that they overwrite. findView must run first: it creates the
 * presenter, loads the saved account, registers for EventBus and wires the listeners, and onResume
 * later loads any pending QR code or clipboard account.
 */
package com.jaltalin.linkus.business.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.nfc.NFCActivity;
import com.jaltalin.linkus.business.resetpwd.ResetPassWordActivity;
import com.jaltalin.linkus.business.setting.CommonWebActivity;
import com.jaltalin.linkus.business.setting.HelpAndFeedbackActivity;
import com.jaltalin.linkus.business.setting.bugreport.SettingBugReportActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.StatusBarHelper;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.zxing.QRcodeActivity;

import app.call.AadLoginManager;
import app.call.AccountManager;
import app.call.LoginManager;

import app.brand.RegionBrandInfo;
import app.brand.SimpleTextWatcher;

import events.LogoutTipEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import com.jaltalin.linkus.business.nfc.NFCWriter;

public class LoginActivity extends ToolBarActivity implements LoginServerConfigFragment.ServerConfigListener, LoginView {
    private LinearLayout loginLayout;
    private CleanAbleEditText usernameInput = null, passwordInput = null, snInput = null;
    private TextView configServerView = null;
    private Button loginButton = null;
    private ClickImageView qrCodeButton;
    private TextView nfcButton;
    private TextView forgetPasswordButton;
    private RoundCornerButton ssoSignButton;
    private ActivityResultLauncher<Intent> scanLauncher;
    /**
     * Working account for this screen; many paths replace the whole object, so watchers and
     * validators read this field rather than keeping their own reference.
     */
    private AccountModel account;
    private LoginPresenter presenter;

    /**
     * Checks the server settings before the credentials, so an empty SN in lcs mode stops the flow
     * before the username is read; the presenter is called only when both checks pass.
     */
    private void login() {
        if (checkServerConfig() && checkCredentials()) {
            presenter.login((BaseActivity) activity, account, false, false);
        }
    }

    /**
     * Reads login_mode with "lcs" as the default and writes it back, so the preference is present
     * after the first call. The trimmed SN text is stored on the account in either mode, but it is
     * required only in lcs mode; for example, mode "custom" with an empty SN passes.
     */
    private boolean checkServerConfig() {
        String loginMode = SpUtils.getString(this, "login_mode", "lcs");
        SpUtils.putString(this, "login_mode", loginMode);
        account.setLoginMode(loginMode);
        String sn = snInput.getText().toString().trim();
        account.setPbxidentify(sn);

        if (loginMode.equals("lcs") && TextUtils.isEmpty(account.getPbxidentify())) {
            showToast(R.string.login_tip_server_sn);
            return false;
        }

        return true;
    }

    /**
     * The username is stored on the account only when it is non-empty. The password is checked
     * here but not stored, because the account's password is kept by passwordWatcher. The length
     * limit applies to the trimmed text, so 63 characters pass and 64 are rejected.
     */
    private boolean checkCredentials() {
        String username = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.me_tip_empty, getString(R.string.login_username1)));
            return false;
        } else {
            account.setLoginName(username);
        }
        String password = passwordInput.getText().toString().trim();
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
     * Runs only when the trimmed name differs from the account's name, so adding trailing spaces
     * changes nothing. A different user wipes both the password field and the stored password, so
     * one user's password is not sent with another user's name.
     */
    private final TextWatcher loginNameWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String loginName = usernameInput.getText().toString().trim();
            if (!account.getLoginName().equals(loginName)) {
                passwordInput.setText("");
                account.setPassword("");
                account.setLoginName(loginName);
                account.setLoginType(1);
            }
        }
    };
    /**
     * Stores the text only while the field has focus, so a programmatic setText such as the
     * "......" placeholder is not taken as the password. The cursor is moved to the end and the
     * login type is set to 1 on every change, including programmatic ones.
     */
    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String password = passwordInput.getText().toString();
            if (passwordInput.hasFocus()) {
                account.setPassword(password);
            }
            passwordInput.setSelection(password.length());
            account.setLoginType(1);
        }
    };

    /**
     * Order matters here. The account must be loaded before handleIntentExtra and setListener,
     * because both read it. The isRegistered guard is needed because EventBus throws if the same
     * subscriber registers twice. registerScanLauncher runs here because registerForActivityResult
     * must be called before the activity reaches STARTED.
     */
    @Override
    public void findView() {
        presenter = new LoginPresenterImpl(this);
        StatusBarHelper.setColor(activity, getResources().getColor(R.color.all_bg), 1);
        account = AccountManager.getInstance().loadAccountFromPrefs();
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        loginLayout = (LinearLayout) findViewById(R.id.login_linearlayout);
        usernameInput = (CleanAbleEditText) findViewById(R.id.et_login_username);
        passwordInput = (CleanAbleEditText) findViewById(R.id.et_login_password);
        snInput = (CleanAbleEditText) findViewById(R.id.et_login_sn);
        configServerView = (TextView) findViewById(R.id.tv_login_configure_server);
        loginButton = (Button) findViewById(R.id.btn_login);
        qrCodeButton = findViewById(R.id.iv_login_qrcode);
        nfcButton = findViewById(R.id.tv_nfc);

        forgetPasswordButton = findViewById(R.id.tv_login_forget_password);
        ssoSignButton = findViewById(R.id.btn_sso_sign);
        // The NFC entry and its divider appear only when the region check passes and NFCWriter
        // reports support; otherwise they keep the layout's visibility.
        if (RegionBrandInfo.isChinaLike() && NFCWriter.isSupported(this)) {
            findViewById(R.id.tv_nfc_divider).setVisibility(View.VISIBLE);
            nfcButton.setVisibility(View.VISIBLE);
        }
        if (RegionBrandInfo.isSpecialTrial()) {
            findViewById(R.id.tv_free_trial).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_free_trial_divider).setVisibility(View.VISIBLE);
        }
        // In a non-default region, the link to the server configuration is shown and the SN field
        // gets the server SN hint instead of its layout hint.
        if (RegionBrandInfo.isAnyNonDefaultRegion()) {
            findViewById(R.id.tv_login_configure_server).setVisibility(View.VISIBLE);
            snInput.setHint(R.string.login_server_sn);
        }

        TextView tvAppReport = findViewById(R.id.tv_help_and_feedback);
        tvAppReport.setText(RegionBrandInfo.hasExtendedFeatures()
                ? R.string.feedback_help : R.string.feedback_report);
        // INVISIBLE rather than GONE keeps the link's space, so the surrounding layout does not
        // shift.
        forgetPasswordButton.setVisibility(RegionBrandInfo.isNotJapan() ? View.VISIBLE : View.INVISIBLE);
        // This runs after all views are found, because it ends in refreshView, which fills the
        // input fields.
        handleIntentExtra();
        setListener();
        ColorTextUtils.limitInput(snInput, 255, null, true);

        registerScanLauncher();
        AadLoginManager.getInstance().initMsalAppAsync((BaseActivity) activity);
    }

    /**
     * The login-failed text is cut at its first "(", so it is matched as a prefix. If the resource
     * were "Login failed (x)", a message "Login failed (403)" would match "Login failed ". The
     * other three messages must match exactly. All four clear the stored password in memory and in
     * preferences. The login-mode and account-deleted messages also delete the saved accounts and
     * blank the login name.
     */
    private void handleLogoutMessage(String msg) {
        String loginFailed = getString(R.string.login_tip_loginfailed).split("\\(")[0];
        String passwordChanged = getString(R.string.login_tip_passwordchanged);
        String loginMode = getString(R.string.login_tip_loginmode);
        String accountDeleted = getString(R.string.login_tip_accountdeleted);
        Logger.info("getDateIntent msg = %s", msg);

        if (msg.startsWith(loginFailed) || msg.equals(passwordChanged) || msg.equals(loginMode) || msg.equals(accountDeleted)) {
            account.setPassword("");
            SpUtils.putString(activity, "login_passwd", "");
            if (msg.equals(loginMode) || msg.equals(accountDeleted)) {
                AccountManager.getInstance().deleteAccounts();
                account.setLoginName("");
            }
        }
    }

    /**
     * The message is processed before the tip dialog is shown. refreshView runs for any non-null
     * intent, even one without a message, so the loaded account is always pushed into the fields
     * from findView.
     */
    private void handleIntentExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            String msg = intent.getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
                handleLogoutMessage(msg);
                LoginManager.getInstance().showTipDialog(activity, msg);
            }
            refreshView();
        }
    }

    /**
     * Both QRcodeActivity and ResetPassWordActivity are launched through this launcher, so the
     * callback tells results apart by extra key rather than by caller. Results other than
     * RESULT_OK are ignored.
     */
    private void registerScanLauncher() {
        scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

            @Override
            public void onActivityResult(ActivityResult o) {
                if (o.getResultCode() == Activity.RESULT_OK) {
                    Intent data = o.getData();
                    if (data != null) {
                        if (data.hasExtra("reslut")) {
                            String resStr = data.getStringExtra("reslut");
                            if (!TextUtils.isEmpty(resStr)) {
                                AccountModel parseLogin = LoginManager.getInstance().parseQrCodeLogin(activity, resStr, false);
                                // Login type 2 makes applyAccount log in immediately instead of
                                // showing the confirmation dialog.
                                applyAccount(parseLogin, 2);
                            }
                        } else if (data.hasExtra("data")) {
                            Intent dataIntent = o.getData();
                            account = IntentUtils.getExtra(dataIntent, "data", AccountModel.class);
                            refreshView();
                            // The password is cleared after refreshView because showAccount may
                            // have put the "......" placeholder into the field.
                            clearPassword();
                        }
                    }
                }
            }
        });
    }

    private void onCameraPermissionResult(Boolean success) {
        if (success) {
            Intent intent = new Intent(activity, QRcodeActivity.class);
            scanLauncher.launch(intent);
        } else {
            Toast.makeText(activity, R.string.permission_grant, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * applyAccount ignores a null result, so nothing changes when the clipboard yields no account.
     */
    private void loadLastAccount() {
        AccountModel accountModel = LoginManager.getInstance().loginFromClipboard(activity, false);
        applyAccount(accountModel, 3);
    }

    /**
     * The watchers are detached while the fields are filled. Otherwise loginNameWatcher would
     * erase the password parsed with the account, and passwordWatcher would reset the login type
     * to 1. The "......" placeholder shows that a password exists without displaying it. For the
     * other-party brand, the public IP becomes the SN. Otherwise a non-empty pbxidentify selects
     * lcs mode with the SN field enabled, and an empty one selects custom mode with it disabled.
     */
    private void applyAccount(AccountModel accountModel, int loginType) {
        if (accountModel != null) {
            accountModel.setLoginType(loginType);
            account = accountModel;
            usernameInput.removeTextChangedListener(loginNameWatcher);
            passwordInput.removeTextChangedListener(passwordWatcher);
            usernameInput.setText(account.getLoginName());

            passwordInput.setText("......");
            if (RegionBrandInfo.isSomeOtherPartyBrand()) {
                snInput.setText(account.getPublicIP());
                SpUtils.saveString("login_mode", "lcs");
                LoginManager.getInstance().setEditTextEnabled(snInput, true);
            } else {
                if (!TextUtils.isEmpty(account.getPbxidentify())) {
                    snInput.setText(account.getPbxidentify());
                    SpUtils.saveString("login_mode", "lcs");
                    LoginManager.getInstance().setEditTextEnabled(snInput, true);
                    configServerView.setText(R.string.login_custom_setting);
                } else {
                    snInput.setText("");
                    SpUtils.saveString("login_mode", "custom");
                    LoginManager.getInstance().setEditTextEnabled(snInput, false);
                    configServerView.setText(R.string.login_server_enabled);
                }
            }
            usernameInput.addTextChangedListener(loginNameWatcher);
            passwordInput.addTextChangedListener(passwordWatcher);

            // The value checked is the loginType just set: a QR scan result (2) logs in at once,
            // while a pending QR code or clipboard account (3) opens the login info dialog for
            // confirmation.
            if (accountModel.getLoginType() == 2) {
                login();
            } else {
                openLoginInfo(account);
            }
        }
    }

    /**
     * This launcher is created in a field initializer, so it is registered during construction,
     * before the activity starts.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> onCameraPermissionResult(granted));

    /**
     * There are four outcomes. If permission is granted, the scanner opens. If a rationale should
     * be shown, only a toast appears and no request is made. Outside China the system request is
     * launched directly. In China a Popup carrying permission_camera_tip is shown first, and the
     * request starts only from its confirm listener.
     */
    private void requestScanPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, QRcodeActivity.class);
            scanLauncher.launch(intent);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Toast.makeText(activity, R.string.permission_grant, Toast.LENGTH_SHORT).show();
        } else {
            if (!RegionBrandInfo.isChina()) {
                permissionLauncher.launch(Manifest.permission.CAMERA);
                return;
            }
            new popup.Popup.PopupBuilder(this)
                    .p(ScreenUtils.isDarkMode(this))
                    .f(null, getString(R.string.permission_camera_tip), new popup.Popup.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            permissionLauncher.launch(Manifest.permission.CAMERA);
                        }
                    })
                    .H();
        }
    }

    private void refreshView() {
        showAccount(account);
    }

    /**
     * Confirm goes through login(), so the fields are validated again. Cancel throws away the
     * applied account and reloads the saved one from preferences, then refreshes the fields.
     */
    private void openLoginInfo(AccountModel accountModel) {
        LoginManager.getInstance().showLoginInfoDialog(activity, accountModel, new LoginInfoView.ConfirmListener() {
            @Override
            public void onConfirm() {
                login();
            }

            @Override
            public void onCancel() {
                account = AccountManager.getInstance().loadAccountFromPrefs();
                refreshView();
            }
        });
    }

    /**
     * Only the mode and the SN field's enabled state follow the new account here; the username and
     * password fields are left as they are.
     */
    @Override
    public void onServerConfigured(AccountModel account) {
        this.account = account;
        if ("custom".equals(account.getLoginMode())) {
            configServerView.setText(R.string.login_server_enabled);
            LoginManager.getInstance().setEditTextEnabled(snInput, false);
        } else {
            configServerView.setText(R.string.login_custom_setting);
            LoginManager.getInstance().setEditTextEnabled(snInput, true);
        }
    }

    /**
     * Each click listener below reads the fields or the account field at click time, not when
     * setListener runs.
     */
    public void setListener() {
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
            }
        });
        // Focus is cleared from all three inputs before the dialog opens.
        configServerView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
                usernameInput.clearFocus();
                passwordInput.clearFocus();
                snInput.clearFocus();
                showServerConfigDialog();
            }
        });

        loginButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                login();
            }
        });

        // These same final instances are removed and re-added by applyAccount;
        // removeTextChangedListener needs the identical object to take effect.
        usernameInput.addTextChangedListener(loginNameWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        // Focusing the password field wipes any placeholder or old text. Because the field now has
        // focus, passwordWatcher also stores an empty password on the account until the user
        // types.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordInput.setText("");
                }
            }
        });
        // Enter hides the keyboard when it is active and then goes through the login button's
        // click, so the same listener handles the login. The key is consumed only when an
        // InputMethodManager is available; otherwise false is returned.
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    InputMethodManager inputManager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != inputManager) {
                        if (inputManager.isActive()) {
                            inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        loginButton.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        nfcButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                NFCActivity.start(v.getContext());
            }
        });
        // The QR button passes 1500 to NoDoubleClickListener, while the other buttons use its
        // no-argument constructor.
        qrCodeButton.setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View v) {
                requestScanPermission();
            }
        });
        findViewById(R.id.tv_help_and_feedback).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The username and SN are taken from the visible fields, not from the account, so
                // the text currently typed is sent.
                String username = usernameInput.getText().toString().trim();
                String sn = snInput.getText().toString().trim();
                if (NetworkUtils2.isNetworkAvailable(activity)) {
                    if (RegionBrandInfo.hasExtendedFeatures()) {
                        HelpAndFeedbackActivity.startWithAccount(activity, username, sn);
                    } else {
                        SettingBugReportActivity.startWithEmailAndData(activity, username, sn);
                    }
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });
        findViewById(R.id.tv_free_trial).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (NetworkUtils2.isNetworkAvailable(activity)) {
                    CommonWebActivity.start(LoginActivity.this, 3);
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });
        // The current SN text is copied onto the account before it is attached as the "data"
        // extra. The launch uses scanLauncher, so an AccountModel returned under "data" replaces
        // the account. When the account is null, the activity starts without the extra.
        forgetPasswordButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (NetworkUtils2.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, ResetPassWordActivity.class);
                    if (account != null) {
                        account.setPbxidentify(snInput.getText().toString().trim());
                        intent.putExtra("data", account);
                    }
                    scanLauncher.launch(intent);
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });

        ssoSignButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The cast holds because findView always assigns a LoginPresenterImpl to
                // presenter.
                AadLoginManager.getInstance().login((BaseActivity) activity, (LoginPresenterImpl) presenter);
            }
        });
    }

    public void showServerConfigDialog() {
        LoginServerConfigFragment serverConfigFragment =
                LoginServerConfigFragment.newInstance(account, false, this);
        serverConfigFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void showLongMessage(int duration) {
        showLongToast(duration);
    }

    @Override
    public void showWaitTime(long duration) {

    }

    @Override
    public void showMessage(int resId) {
        showToast(resId);
    }

    @Override
    public void showTextMessage(String text) {
        showToast(text);
    }

    @Override
    public void showFormatMessage(int resId, Object... args) {
        showToast(getString(resId, args));
    }

    @Override
    public void clearPassword() {
        passwordInput.setText("");
    }

    /**
     * account is assigned first so that loginNameWatcher, fired by setText, sees matching names
     * and does not wipe the password. The login type is saved up front because passwordWatcher
     * sets it to 1 on each setText; it is restored at the end. The placeholder is shown, and the
     * in-memory password blanked, when the type is 4 or when a password is present and
     * AppSdk.passwordIsNull() is not 1. For example, type 1 with password "abc" and a result of 0
     * shows "......" and leaves the password "".
     */
    @Override
    public void showAccount(AccountModel model) {
        account = model;
        int loginType = model.getLoginType();
        if ("custom".equals(account.getLoginMode())) {
            LoginManager.getInstance().setEditTextEnabled(snInput, false);
            configServerView.setText(R.string.login_server_enabled);
        } else {
            LoginManager.getInstance().setEditTextEnabled(snInput, true);
            configServerView.setText(R.string.login_custom_setting);
        }

        if (TextUtils.isEmpty(model.getLoginName())) {
            usernameInput.setText("");
            passwordInput.setText("");
            snInput.setText(model.getPbxidentify());
        } else {
            usernameInput.setText(model.getLoginName());
            snInput.setText(model.getPbxidentify());
            if ((loginType == 4) || (!TextUtils.isEmpty(model.getPassword()) && AppSdk.passwordIsNull() != 1)) {
                passwordInput.setText("......");
                model.setPassword("");
            } else {
                passwordInput.setText("");
            }
        }
        model.setLoginType(loginType);

        TextView tvCopyright = findViewById(R.id.tv_copyright);
        tvCopyright.setText(RegionBrandInfo.getCopyrightText());
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginFinish() {

    }

    /**
     * Sticky delivery means an event posted before this screen registers in findView still arrives
     * on registration. The event is removed even when its message is empty, so a later
     * registration does not deliver it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleLogoutTipEvent(LogoutTipEvent eventMsg) {
        if (eventMsg != null && !TextUtils.isEmpty(eventMsg.getMessage())) {
            LoginManager.getInstance().showTipDialog(activity, eventMsg.getMessage());
            handleLogoutMessage(eventMsg.getMessage());
        }
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(LogoutTipEvent.class);  // 主动取消粘性事件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        closeProgressDialog();
        presenter.destroy();
    }

    /**
     * Back opens the home screen as a new task and consumes the key instead of finishing, so this
     * activity stays in its task.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one that first
        // started the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // Work here repeats on every resume, including the SSO button's region-based visibility.
        super.onResume();
        NotificationUtils.cancelAllNotifications(this);

        ssoSignButton.setVisibility(RegionBrandInfo.isChinaSouthAfricaOrDefaultDialer() ? View.VISIBLE : View.GONE);

        // A pending QR code takes precedence over the clipboard and is applied with type 3, so it
        // asks for confirmation. The clipboard lookup is posted to the decor view, so it runs
        // after onResume returns.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingQrCode())) {
            AccountModel parseLogin = LoginManager.getInstance().parseQrCodeLogin(activity, LoginManager.getInstance().getPendingQrCode(), false);
            applyAccount(parseLogin, 3);
        } else {
            getWindow().getDecorView().post(() -> loadLastAccount());
        }
    }

    public LoginActivity() {
        super(R.layout.activity_login, false);
    }
}
