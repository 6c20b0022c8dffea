/*
 * Lists saved accounts and lets the user edit the list, delete accounts, log out, or switch to
 * another account. findView loads the accounts into AccountAdapter, and whenever a load comes back
 * empty the user is sent to the login screen. Logout and switching run on the data-sync executor
 * through BackgroundTask, with a progress dialog opened before the work and closed after it. A
 * switch first logs out silently, then calls AppSdk.switchAccountBlock for the target and parses
 * its JSON into LoginResultModel; handleSwitchResult then maps the ret code to a toast, dialog or
 * screen change. Edit mode and the login-in-progress state together decide whether the logout card
 * and the back button show.
 */
package com.jaltalin.linkus.business.setting.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.login.SwitchLoginActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.PrefsUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.SwitchLoginModel;

import app.call.LogoutManager;
import app.call.AccountManager;
import app.call.LoginManager;

import app.brand.RegionBrandInfo;

import app.manager.AppManager;

import app.task.TaskPoolManager;

import java.util.List;
import java.util.Objects;

import log.Logger;
import prompt.PromptUtils;
import listener.AppEventListener;

public class AccountManagerActivity extends ToolBarActivity {
    private AccountAdapter adapter;
    /**
     * true is the normal state (the right button reads edit and the logout card may show); false
     * is the editing state, where the button reads done.
     */
    private boolean editMode;
    
    private CardView logoutCard;

    public AccountManagerActivity() {
        super(R.layout.activity_account_manager, R.string.login_accountmanagement);
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * edit is the mode captured when the button was installed. Pressing edit (true) loads the list
     * with flags and switches to done mode; pressing done (false) loads the plain list and
     * switches back. setEditMode runs before refreshAccounts so that the logout card is recomputed
     * for the new mode.
     */
    private void onEditToggle(boolean edit, View v) {
        List<AccountModel> list = edit ? AccountManager.getInstance().getAccountListWithFlags() :
                AccountManager.getInstance().getAccountList();
        setEditMode(!edit);
        refreshAccounts(list);
    }

    @Override
    public void findView() {
        setLeftIv(R.drawable.icon_close, this::onCloseClick);
        // The back arrow is hidden while a login is in progress.
        showBack(!LoginManager.getInstance().isLoggingIn());

        VerticalRecyclerView accountRv = findViewById(R.id.vrl_account_manager);
        logoutCard = findViewById(R.id.cv_logout);

        List<AccountModel> list = AccountManager.getInstance().getAccountList();
        // No saved accounts: go back to the login screen
        if (!CollectionUtils.isNotEmpty(list)) {
            PrefsUtils.remove("login_status");
            LogoutManager.getInstance().openLoginScreen(activity, null);
            finish();
        }
        adapter = new AccountAdapter(list, (BaseActivity) activity);

        accountRv.setAdapter(adapter);

        // Starts out of editing, so the right button reads edit.
        setEditMode(true);
        updateLogoutVisibility();

        // Passing a null model with false logs out the current session without removing any
        // account.
        findViewById(R.id.tv_logout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_out_login",null);
                logout(null, false);
            }
        });
    }

    /**
     * Used after switch outcomes that leave the previous account logged out: while a login is
     * still in progress, every other activity except this one is closed, and then the list is
     * reloaded.
     */
    private void reloadAfterLogout() {
        boolean isLoggingIn = LoginManager.getInstance().isLoggingIn();
        showBack(!isLoggingIn);
        if (isLoggingIn) {
            AppManager.finishAllExceptAccountManager();
        }
        refreshAccounts(AccountManager.getInstance().getAccountList());
    }

    /**
     * An empty reload clears the login status and calls deleteAccounts before the login screen
     * opens and this screen finishes.
     */
    private void refreshAccounts(List<AccountModel> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            updateLogoutVisibility();
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        } else {
            PrefsUtils.remove("login_status");
            AccountManager.getInstance().deleteAccounts();
            LogoutManager.getInstance().openLoginScreen(activity, null);
            finish();
        }
    }

    private void updateLogoutVisibility() {
        // Example: not logging in and editMode true shows the card; entering edit mode or an
        // ongoing login hides it.
        boolean visible = !LoginManager.getInstance().isLoggingIn() && editMode;
        logoutCard.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        // The lambda captures edit at install time, so each press toggles away from the mode the
        // button currently shows.
        setRightTv(edit ? R.string.public_edit : R.string.setting_done, v -> onEditToggle(edit, v));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Returns true to make switchAccount stop. That happens when already logged in and the target
     * has the same extension and sn code as the current account, or when there is no network, in
     * which case a toast is shown. Returns false when the switch may proceed.
     */
    private boolean canSwitchTo(AccountModel dstAccount) {
        AccountModel currentAccount = AccountManager.getInstance().getCurrentAccount();
        if (LoginManager.getInstance().isLoggedIn() &&
                dstAccount != null &&
                currentAccount != null &&
                Objects.equals(currentAccount.getExtension(), dstAccount.getExtension())) {
            if (Objects.equals(currentAccount.getSnCode(), dstAccount.getSnCode())) {
                Logger.print("switchLogin same account!!!");
                return true;
            }
        }

        // Check network
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            Logger.print("logout isNetworkConnected :false");
            ToastUtils.show(R.string.nonetworktip_error);
            return true;
        }

        return false;
    }

    /**
     * flags is passed through so the reload after a delete keeps whichever list variant was on
     * screen.
     */
    public void confirmDelete(AccountModel model, boolean flags) {
        DialogUtils.showConfirmDialog(activity, 0, R.string.login_accountmanagement_delete_account,
                R.string.public_delete, R.string.public_cancel,
                (di, which) -> deleteAccount(model, flags, di, which), null, true);
    }

    private void deleteAccount(AccountModel model, boolean flags, DialogInterface di, int which) {
        // Check whether the delete account is current account or not
        AccountModel account = AccountManager.getInstance().getCurrentAccount();
        // Objects.equals means a null current account never matches a non-null model.
        boolean isCurrent = Objects.equals(account, model);
        // Deleting the current account goes through logout with internalDeleteOnly set, so removal
        // happens only after the logout succeeds; any other account is removed at once.
        if (isCurrent) {
            // Log out before deleting the current account
            logout(model, true);
        } else {
            // Remove the selected account from list and refresh accounts
            AccountManager.getInstance().removeAccount(model);
            refreshAccounts(flags ? AccountManager.getInstance().getAccountListWithFlags() : AccountManager.getInstance().getAccountList());
        }
    }

    /**
     * The network check runs first, so without a connection nothing is logged out and only a toast
     * appears.
     */
    public void logout(AccountModel model, boolean internalDeleteOnly) {
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            Logger.print("logout isNetworkConnected :false");
            ToastUtils.show(R.string.nonetworktip_error);
            return;
        }

        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                showLargeProgressDialog(R.string.setting_logging_out);
            }

            @Override
            protected Boolean doInBackground(Void... strings) {
                // logoutSilently runs with false here, while performSwitchLogin passes its
                // clearLogin argument instead.
                return LogoutManager.getInstance().logoutSilently(false);
            }

            @Override
            protected void onPostExecute(Boolean loggedOut) {
                closeProgressDialog();

                // A null result counts as failure and leads to the confirmation dialog.
                if (loggedOut != null && loggedOut) {
                    if (internalDeleteOnly) {
                        AccountManager.getInstance().removeAccount(model);
                        // For an account deletion the removal runs before the login screen opens
                        // and all activities except login are finished.
                        AccountManager.getInstance().deleteAccounts();
                    }

                    LogoutManager.getInstance().openLoginScreen(activity, null);

                    AppManager.finishAllExceptLogin();
                } else {
                    // Tip user to logout if last logout failed
                    DialogUtils.showConfirmDialog(activity, 0, R.string.login_tip_logout, R.string.public_ok, R.string.public_cancel,
                            (di, which) -> confirmLogout(internalDeleteOnly, model, di, which), null, true);
                }
            }

            // Reached only when the user accepts the dialog after a failed silent logout; it
            // repeats the removal steps and then uses LogoutManager.logout instead of the silent
            // call.
            private void confirmLogout(boolean internalDeleteOnly, AccountModel model, DialogInterface di, int which) {
                if (internalDeleteOnly) {
                    AccountManager.getInstance().removeAccount(model);
                    AccountManager.getInstance().deleteAccounts();
                }

                LogoutManager.getInstance().logout(null);
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getDataSyncExecutor());
    }

    /**
     * Runs on the background thread. When nobody is logged in, the logout step counts as already
     * done, so the target login is attempted directly.
     */
    private SwitchLoginModel performSwitchLogin(boolean clearLogin, AccountModel dstAccount) {
        boolean loggedOut;
        // Logout silently
        if (LoginManager.getInstance().isLoggedIn()) {
            loggedOut = LogoutManager.getInstance().logoutSilently(clearLogin);
        } else {
            loggedOut = true;
        }

        SwitchLoginModel result = new SwitchLoginModel();
        result.setLogout(loggedOut);

        // Need to logout current account and then login with dst account
        if (loggedOut) {
            // The login status is set to 1 before the target login is attempted.
            PrefsUtils.putInt("login_status", 1);

            int currentNetType = NetworkUtils2.getNetworkType(activity);
            int defaultPort = RegionBrandInfo.getServerPort();
            // An empty stored port falls back to RegionBrandInfo.getServerPort(); a stored "5060",
            // for example, is parsed to 5060.
            int dstLocalPort = TextUtils.isEmpty(dstAccount.getLocalPort()) ?
                    defaultPort : Integer.parseInt(dstAccount.getLocalPort());
            int dstPublicPort = TextUtils.isEmpty(dstAccount.getPublicPort()) ?
                    defaultPort : Integer.parseInt(dstAccount.getPublicPort());
            String json = AppSdk.switchAccountBlock(dstAccount.getLoginName(), dstAccount.getPassword(),
                    dstAccount.getLocalIP(), dstLocalPort, dstAccount.getPublicIP(), dstPublicPort,
                    dstAccount.getPbxidentify(), currentNetType, dstAccount.getType(), dstAccount.getLoginMode(),
                    dstAccount.getSsoTag());
            Logger.printf("switchAccountBlock json=%s", json);
            // An empty JSON string gives a null result, which handleSwitchResult reports as a
            // failed login.
            LoginResultModel loginResultModel = !TextUtils.isEmpty(json) ?
                    JSON.parseObject(json, LoginResultModel.class) : null;

            // Only ret 0 applies the sn change, updates the hot-standby identity and records the
            // login; other codes are left to handleSwitchResult.
            if (loginResultModel != null && loginResultModel.getRet() == 0) {
                LoginManager.getInstance().onSnChanged(loginResultModel.getOldSn(),
                        loginResultModel.getSn());
                AccountManager.getInstance().updateHotStandbyPbxIdentify(dstAccount, loginResultModel.getOldSn(),
                        loginResultModel.getSn());
                LoginManager.getInstance().onLoginSuccess(loginResultModel, dstAccount);
            }
            // If the silent logout failed, this line is never reached, the logout flag stays false
            // and no login result is set.
            result.setLoginResultModel(loginResultModel);
        }
        return result;
    }

    /**
     * clearLogin is true when the call comes from switchConfirmed, after a failed first attempt.
     */
    public void switchAccount(AccountModel dstAccount, boolean clearLogin) {
        if (canSwitchTo(dstAccount)) return;
        
        new BackgroundTask<Void, Void, SwitchLoginModel>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.login_switch_account);
            }

            @Override
            protected SwitchLoginModel doInBackground(Void... strings) {
                return performSwitchLogin(clearLogin, dstAccount);
            }

            @Override
            protected void onPostExecute(SwitchLoginModel model) {
                closeProgressDialog();

                handleSwitchResult(model, dstAccount);
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getDataSyncExecutor());
    }
    
    /**
     * Runs on the main thread from onPostExecute.
     */
    private void handleSwitchResult(SwitchLoginModel switchResult, AccountModel dstAccount) {
        if (switchResult.isLogout()) {
            LoginResultModel loginResultModel = switchResult.getLoginResultModel();
            if (loginResultModel == null) {
                showToast(R.string.login_tip_loginfailed);
                reloadAfterLogout();
                return;
            }
            String appDisplayName = activity.getString(com.tencent.bugly.R.string.app_name);
            String brandName = activity.getString(com.tencent.bugly.R.string.app_name);
            switch (loginResultModel.getRet()) {
                case 0:
                    // When the service can be used and the privacy policy must be shown, the
                    // switch ends here with no toast and no navigation.
                    if (RegionBrandInfo.canUseService(loginResultModel) &&
                            LoginManager.getInstance().shouldShowPrivacyPolicy(loginResultModel.getShowPrivacyPolicy())) {
                        break;
                    }

                    showToastWithView(R.string.login_tip_switch_success, R.layout.layout_toast);
                    // On success WelcomeActivity is started before every other activity is
                    // finished, so it survives the cleanup.
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    activity.startActivity(intent);
                    AppManager.finishAllExcept(WelcomeActivity.class.getName());
                    break;
                // Opens password setting for the target account instead of reloading the list.
                case 409:
                    LoginManager.getInstance().openPasswordSetting(activity, loginResultModel, dstAccount);
                    break;
                // Also clears the stored login password before SwitchLoginActivity is reopened for
                // the target account.
                case -101:
                    DialogUtils.showAlertDialog(activity, 0, R.string.login_tip_loginfailed, R.string.public_ok,
                            (di, which) -> redirectToLoginFailed(dstAccount, di, which), false);
                    break;
                // 403 and 404 share one common-error dialog, whose OK button opens
                // SwitchLoginActivity for the target.
                case 403:
                case 404:
                    DialogUtils.showAlertDialog(activity, 0, R.string.login_accountmanagement_error_common, R.string.public_ok,
                            (di, which) -> redirectToLoginCommon(dstAccount, di, which), false);
                    break;
                case 408:
                    showLongToast(R.string.login_tip_link_used_expired);
                    reloadAfterLogout();
                    break;
                // The block dialog picks its message from details carried in errmsg.
                case 407:
                    showBlockDialog(loginResultModel, dstAccount);
                    break;
                case 421:
                    showToast(activity.getString(R.string.login_tip_ras_stopped));
                    reloadAfterLogout();
                    break;
                case 412:
                    showToast(activity.getString(R.string.login_tip_lcs_expired, appDisplayName));
                    reloadAfterLogout();
                    break;
                case 411:
                    showToast(activity.getString(R.string.login_tip_lcs_stopped, appDisplayName));
                    reloadAfterLogout();
                    break;
                case 413:
                    showToast(R.string.login_tip_lcs_time);
                    reloadAfterLogout();
                    break;
                case 422:
                    showToast(activity.getString(R.string.login_tip_ras_expired));
                    reloadAfterLogout();
                    break;
                case 417:
                    showToast(R.string.login_tip_device_inactive);
                    reloadAfterLogout();
                    break;
                // On tablets the second format argument is empty; elsewhere brandName fills both
                // placeholders.
                case 405: {
                    String logMessage = DeviceTypeUtils.isPad() ?
                            activity.getString(R.string.login_tip_forbidden, brandName, "") :
                            activity.getString(R.string.login_tip_forbidden, brandName, brandName);
                    reloadAfterLogout();
                    showToast(logMessage);
                    break;
                }
                case 504:
                    showToast(R.string.login_accountmanagement_error_modechange);
                    reloadAfterLogout();
                    break;
                default: {
                    // Unlisted codes show the no-network toast when offline, and otherwise a
                    // generic error that includes the ret number.
                    if (!NetworkUtils2.isNetworkConnected(activity)) {
                        showToast(R.string.nonetworktip_error);
                    } else {
                        showToast(R.string.login_accountmanagement_error_default, loginResultModel.getRet());
                    }
                    reloadAfterLogout();
                    break;
                }

            }
        } else {
            // The silent logout failed. Accepting this dialog retries the whole switch with
            // clearLogin set to true.
            DialogUtils.showConfirmDialog(activity, 0, R.string.login_tip_logout, R.string.public_ok, R.string.public_cancel,
                    (di, which) -> switchConfirmed(dstAccount, di, which), null, true);
        }
    }
    
    private void switchConfirmed(AccountModel dstAccount, DialogInterface di, int which) {
        switchAccount(dstAccount, true);
    }

    private void redirectToLoginFailed(AccountModel dstAccount, DialogInterface di, int which) {
        PrefsUtils.remove("login_passwd");

        SwitchLoginActivity.start(activity, dstAccount);
    }

    private void redirectToLoginCommon(AccountModel dstAccount, DialogInterface di, int which) {
        SwitchLoginActivity.start(activity, dstAccount);
    }

    private void redirectToLoginPwdLock(AccountModel dstAccount, DialogInterface di, int which) {
        SwitchLoginActivity.start(activity, dstAccount);
    }
    
    /**
     * Empty errmsg shows the locked dialog. Otherwise block_second from its JSON picks the
     * message: 0 (which a missing key also reads as) gives the common error, 600 (10 × 60) the
     * password lock, 1800 (30 × 60) the 30-minute freeze, and any other value, such as 3600, the
     * black-list text. Every OK button opens SwitchLoginActivity for the target account.
     */
    private void showBlockDialog(LoginResultModel loginModel, AccountModel dstAccount) {
        String blockTimeInfo = loginModel.getErrmsg();
        if (TextUtils.isEmpty(blockTimeInfo)) {
            DialogUtils.showAlertDialog(activity, 0, R.string.login_tip_locked, R.string.public_ok,
                    (di, which) -> redirectToLoginLocked(dstAccount, di, which), false);
            return;
        }

        JSONObject msgObj = JSON.parseObject(blockTimeInfo);
        int blockTime = msgObj.getIntValue("block_second");
        if (blockTime == 0) {
            DialogUtils.showAlertDialog(activity, 0, R.string.login_accountmanagement_error_common, R.string.public_ok,
                    (di, which) -> redirectToLoginError(dstAccount, di, which), false);
        } else if (blockTime == 10 * 60) {
            DialogUtils.showAlertDialog(activity, 0, R.string.login_accountmanagement_error_passwordlock, R.string.public_ok,
                    (di, which) -> redirectToLoginPwdLock(dstAccount, di, which), false);
        } else if (blockTime == 30 * 60) {
            DialogUtils.showAlertDialog(activity, 0, R.string.settings_password_frozen_30_minutes, R.string.public_ok,
                    (di, which) -> redirectToLoginFrozen(dstAccount, di, which), false);
        } else {
            DialogUtils.showAlertDialog(activity, 0, R.string.settings_password_black_list, R.string.public_ok,
                    (di, which) -> redirectToLogin(dstAccount, di, which), false);
        }
    }
    
    private void redirectToLoginFrozen(AccountModel dstAccount, DialogInterface di, int which) {
        SwitchLoginActivity.start(activity, dstAccount);
    }

    private void redirectToLoginLocked(AccountModel dstAccount, DialogInterface di, int which) {
        SwitchLoginActivity.start(activity, dstAccount);
    }

    private void redirectToLoginError(AccountModel dstAccount, DialogInterface di, int which) {
        SwitchLoginActivity.start(activity, dstAccount);
    }

    private void redirectToLogin(AccountModel dstAccount, DialogInterface di, int which) {
        SwitchLoginActivity.start(activity, dstAccount);
    }

    /**
     * While a login is in progress, back sends the user to the home screen instead of closing this
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (LoginManager.getInstance().isLoggingIn()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After destruction, the prompt listener on the application is replaced with a new
        // AppEventListener.
        PromptUtils.setListener(App.getInstance(), new AppEventListener());
    }

    /**
     * The new intent replaces the old one, and findView runs again to rebuild the adapter from the
     * current account list and reinstall every click handler.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
        findView();
    }
}
