package com.jaltalin.linkus.business.login;

import android.content.Intent;
import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.SwitchLoginModel;

import app.brand.RegionBrandInfo;
import app.call.AccountManager;
import app.call.LoginManager;
import app.call.LogoutManager;
import app.manager.AppManager;
import app.task.TaskPoolManager;

import log.Logger;

/**
 * Logs an account in through the SDK (AppSdk.switchAccountBlock, the same call the account list
 * makes), off the main thread, and turns the PBX's answer into what the login screen shows.
 * <p>
 * On success LoginManager stores the session and the main screen opens. The PBX's refusals keep
 * the user on the login screen with the reason: wrong password (-101, the password is cleared),
 * a password that must be changed first (409), a locked account (407), an expired link (408),
 * licence and device states (405, 411-413, 417, 421, 422) and a changed login mode (504).
 */
public class LoginPresenterImpl implements LoginPresenter {

    private LoginView view;
    /** True from the start of a login until its answer has been shown. */
    private boolean isRunning;

    public LoginPresenterImpl(LoginView view) {
        this.view = view;
    }

    @Override
    public void login(BaseActivity activity, AccountModel account, boolean switchAccount, boolean clearLogin) {
        if (activity == null || account == null || activity.isFinishing()) {
            return;
        }
        // One login at a time: a second tap while the request runs is ignored.
        if (isRunning) {
            Logger.info("login already running");
            return;
        }
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            showMessage(R.string.nonetworktip_error);
            return;
        }
        int networkType = NetworkUtils2.getNetworkType(activity);
        new BackgroundTask<Void, Void, SwitchLoginModel>() {
            @Override
            protected void onPreExecute() {
                isRunning = true;
                if (view != null) {
                    view.onLoginStart();
                }
                activity.showLargeProgressDialog(R.string.login_logging);
            }

            @Override
            protected SwitchLoginModel doInBackground(Void... voids) {
                return performLogin(account, switchAccount, clearLogin, networkType);
            }

            @Override
            protected void onPostExecute(SwitchLoginModel result) {
                isRunning = false;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.closeProgressDialog();
                if (view == null) {
                    return;
                }
                handleResult(activity, account, switchAccount, result);
                view.onLoginFinish();
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getDataSyncExecutor());
    }

    @Override
    public void destroy() {
        view = null;
    }

    /**
     * Runs on the data-sync executor. When another account may be logged in it is logged out
     * first; the login is sent only when that worked (or nobody was logged in).
     */
    private SwitchLoginModel performLogin(AccountModel account, boolean switchAccount, boolean clearLogin, int networkType) {
        SwitchLoginModel result = new SwitchLoginModel();
        boolean loggedOut = true;
        if (switchAccount && LoginManager.getInstance().isLoggedIn()) {
            loggedOut = LogoutManager.getInstance().logoutSilently(clearLogin);
        }
        result.setLogout(loggedOut);
        if (!loggedOut) {
            return result;
        }
        if (switchAccount) {
            // 1: between two sessions; the switch screen then leads back to the account list.
            SpUtils.putInt("login_status", 1);
        }
        int defaultPort = RegionBrandInfo.getServerPort();
        String json = AppSdk.switchAccountBlock(account.getLoginName(), account.getPassword(),
                account.getLocalIP(), parsePort(account.getLocalPort(), defaultPort),
                account.getPublicIP(), parsePort(account.getPublicPort(), defaultPort),
                account.getPbxidentify(), networkType, account.getType(), account.getLoginMode(),
                account.getSsoTag());
        Logger.info("login %s mode=%s ret json empty=%b", account.getLoginName(), account.getLoginMode(), TextUtils.isEmpty(json));
        LoginResultModel loginResult = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                loginResult = JSON.parseObject(json, LoginResultModel.class);
            } catch (JSONException e) {
                Logger.error(e, "login result");
            }
        }
        // Only a ret of 0 starts the session: the SN change (hot standby), then the login itself.
        if (loginResult != null && loginResult.getRet() == 0) {
            LoginManager.getInstance().onSnChanged(loginResult.getOldSn(), loginResult.getSn());
            AccountManager.getInstance().updateHotStandbyPbxIdentify(account, loginResult.getOldSn(), loginResult.getSn());
            LoginManager.getInstance().onLoginSuccess(loginResult, account);
        }
        result.setLoginResultModel(loginResult);
        return result;
    }

    /**
     * An empty port means the region's default server port; a port that is no number too.
     */
    private static int parsePort(String port, int defaultPort) {
        if (TextUtils.isEmpty(port)) {
            return defaultPort;
        }
        try {
            int value = Integer.parseInt(port.trim());
            return value > 0 ? value : defaultPort;
        } catch (NumberFormatException e) {
            return defaultPort;
        }
    }

    private void handleResult(BaseActivity activity, AccountModel account, boolean switchAccount, SwitchLoginModel result) {
        if (!result.isLogout()) {
            // The PBX refused to log the current account out: offer to drop it anyway.
            LoginManager.getInstance().showConfirmDialog(activity, activity.getString(R.string.login_tip_logout),
                    (dialog, which) -> login(activity, account, switchAccount, true));
            return;
        }
        LoginResultModel loginResult = result.getLoginResultModel();
        if (loginResult == null) {
            if (!NetworkUtils2.isNetworkConnected(activity)) {
                showMessage(R.string.nonetworktip_error);
            } else {
                view.showFormatMessage(R.string.login_tip_loginfailed, "-1");
            }
            return;
        }
        int ret = loginResult.getRet();
        String appName = activity.getString(R.string.app_name);
        switch (ret) {
            case 0:
                onLoggedIn(activity, loginResult);
                break;
            case 409:
                // The password must be changed before the account may be used.
                LoginManager.getInstance().openPasswordSetting(activity, loginResult, account);
                break;
            case -101:
                SpUtils.remove("login_passwd");
                account.setPassword("");
                view.clearPassword();
                view.showFormatMessage(R.string.login_tip_loginfailed, String.valueOf(ret));
                break;
            case 403:
            case 404:
                showMessage(R.string.login_accountmanagement_error_common);
                break;
            case 407:
                showBlocked(loginResult);
                break;
            case 408:
                view.showLongMessage(R.string.login_tip_link_used_expired);
                break;
            case 411:
                view.showTextMessage(RegionBrandInfo.getLcsStoppedMessage(activity));
                break;
            case 412:
                view.showTextMessage(RegionBrandInfo.getLcsExpiredMessage(activity));
                break;
            case 413:
                showMessage(R.string.login_tip_lcs_time);
                break;
            case 417:
                showMessage(R.string.login_tip_device_inactive);
                break;
            case 421:
                showMessage(R.string.login_tip_ras_stopped);
                break;
            case 422:
                showMessage(R.string.login_tip_ras_expired);
                break;
            case 405:
                // On a tablet the second brand name of the text stays empty.
                view.showFormatMessage(R.string.login_tip_forbidden, appName, DeviceTypeUtils.isPad() ? "" : appName);
                break;
            case 504:
                showMessage(R.string.login_accountmanagement_error_modechange);
                break;
            default:
                if (!NetworkUtils2.isNetworkConnected(activity)) {
                    showMessage(R.string.nonetworktip_error);
                } else {
                    view.showFormatMessage(R.string.login_accountmanagement_error_default, ret);
                }
                break;
        }
    }

    /**
     * The session is stored (LoginManager.onLoginSuccess). The main screen replaces every other
     * screen; when the PBX still wants its privacy policy accepted, its page opens over it, as on a
     * reconnect (SdkEventImpl).
     */
    private void onLoggedIn(BaseActivity activity, LoginResultModel loginResult) {
        Logger.info("login success %s", loginResult.getUserName());
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        AppManager.finishAllExceptMain();
        if (RegionBrandInfo.canUseService(loginResult)
                && LoginManager.getInstance().shouldShowPrivacyPolicy(loginResult.getShowPrivacyPolicy())) {
            GdPrActivity.startWithModel(activity, 1, false, loginResult);
        }
    }

    /**
     * errmsg holds {"block_second": n}: how long the account is locked. 600 s is the lock after
     * wrong passwords, 1800 s the 30-minute freeze, any other time the black list.
     */
    private void showBlocked(LoginResultModel loginResult) {
        String blockInfo = loginResult.getErrmsg();
        if (TextUtils.isEmpty(blockInfo)) {
            showMessage(R.string.login_tip_locked);
            return;
        }
        int blockSeconds;
        try {
            JSONObject info = JSON.parseObject(blockInfo);
            blockSeconds = info == null ? 0 : info.getIntValue("block_second");
        } catch (JSONException e) {
            Logger.error(e, "login block info");
            showMessage(R.string.login_tip_locked);
            return;
        }
        if (blockSeconds == 0) {
            showMessage(R.string.login_accountmanagement_error_common);
            return;
        }
        view.showWaitTime(blockSeconds);
        if (blockSeconds == 10 * 60) {
            showMessage(R.string.login_accountmanagement_error_passwordlock);
        } else if (blockSeconds == 30 * 60) {
            showMessage(R.string.settings_password_frozen_30_minutes);
        } else {
            showMessage(R.string.settings_password_black_list);
        }
    }

    private void showMessage(int resId) {
        if (view != null) {
            view.showMessage(resId);
        }
    }
}
