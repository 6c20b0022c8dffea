/*
 * Manages login accounts kept in two stores: shared preferences, which hold the fields of the one
 * active account, and the database account table, which holds every saved account.
 * getActiveAccount builds an account from preferences and caches it in memory. getCurrentAccount
 * joins that cached account with the current extension to find the matching database row. Login
 * results go to the table through saveLoginResult and to preferences through saveAccountToPrefs.
 * Hot-standby switches swap the SN in preferences, clear the cache, and may clone the old row
 * under the new SN.
 */
package app.call;

import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import app.brand.RegionBrandInfo;
import app.extension.sync.ExtensionManager;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.account.AccountAdapter;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import database.AppDatabase;

import log.Logger;

import java.util.List;
import java.util.Objects;

public class AccountManager {

    /**
     * Created lazily by getInstance; volatile so other threads see a fully built object under
     * double-checked locking.
     */
    private static volatile AccountManager instance;
    /**
     * Built from preferences by getActiveAccount and kept until clearCachedAccount runs, so later
     * preference writes are not seen until the cache is cleared.
     */
    private volatile AccountModel cachedAccount = null;

    private List<AccountModel> queryAllAccounts() {
        return AppDatabase.getInstance().getDatabase().accountDao().getAll();
    }

    /**
     * Callers treat a null result as "no stored row for this name and SN".
     */
    private AccountModel queryAccount(String loginName, String snCode) {
        return AppDatabase.getInstance().getDatabase().accountDao().findByExtensionAndSn(loginName, snCode);
    }

    public static AccountManager getInstance() {
        // The unlocked check skips the lock after creation; the locked re-check stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * The next getActiveAccount call re-reads preferences.
     */
    public void clearCachedAccount() {
        cachedAccount = null;
    }


    /**
     * 清除本地保存的帐号相关信息
     */
    public void deleteAccounts() {
        // The keys sncode, accountNo and login_mode are not removed here, and cachedAccount is
        // left as it is.
        Logger.info("delAccount");
        SpUtils.remove("account");
        SpUtils.remove("localeIp");
        SpUtils.remove("localePort");
        SpUtils.remove("remoteIp");
        SpUtils.remove("remotePort");
        SpUtils.remove("login_passwd");
        //清空pxb_identify
        SpUtils.remove("pxb_identify");
    }

    /**
     * 删除帐号信息
     */
    public void removeAccount(AccountModel accountModel) {
        AppDatabase.getInstance().getDatabase().accountDao().delete(accountModel);
    }

    /**
     * 获取本地保存的登录信息
     */
    public AccountModel loadAccountFromPrefs() {
        AccountModel accountModel = new AccountModel();

        // Both ports default to the region's server port when never saved, unlike
        // getActiveAccount, which uses -1; the stored ints become strings, so 5060 gives "5060".
        int port = RegionBrandInfo.getServerPort();
        accountModel.setLoginName(SpUtils.getString("account", ""));
        accountModel.setLocalIP(SpUtils.getString("localeIp", ""));
        accountModel.setLocalPort("" + SpUtils.getInt("localePort", port));
        accountModel.setPublicIP(SpUtils.getString("remoteIp", ""));
        accountModel.setPublicPort("" + SpUtils.getInt("remotePort", port));
        accountModel.setPassword(SpUtils.getString("login_passwd", ""));
        accountModel.setPbxidentify(SpUtils.getString("pxb_identify", ""));
        accountModel.setLoginMode(SpUtils.getString("login_mode", "lcs"));
        return accountModel;

    }

    /**
     * 帐号列表，非空时标记首项并在末尾追加Footer项
     */
    public List<AccountModel> getAccountList() {
        // The list returned by the query is changed in place and then returned.
        List<AccountModel> accountModelList = queryAllAccounts();
        if (CollectionUtils.isNotEmpty(accountModelList)) {
            AccountModel firstAccountModel = accountModelList.get(0);
            firstAccountModel.setFirst(true);
            // A non-empty list gains one footer entry, so 2 accounts give 3 entries with the
            // footer last; an empty list gets no footer.
            accountModelList.add(new AccountModel(AccountAdapter.TYPE_FOOTER));
        }
        Logger.debug("getAllAccountList:%s", accountModelList.toString());
        return accountModelList;
    }

    /**
     * 获取当前登录帐号，包含个人信息
     */
    public AccountModel getCurrentAccount() {
        //当前登录分机
        ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();
        //从保存到本地的帐号中获取
        AccountModel accountModel = getActiveAccount();
        // Both parts are needed: the extension supplies the extension number and photo, and the
        // active account supplies the SN for the row lookup.
        if (extensionModel == null || accountModel == null) {
            return null;
        }

        // The current extension number and the active SN together select the stored row.
        AccountModel selfAccount = queryAccount(extensionModel.getExtension(), accountModel.getSnCode());

        if (selfAccount != null) {
            //设置当前分机的头像
            selfAccount.setPhotoUri(extensionModel.getPhotoPath());
        }
        return selfAccount;
    }

    /**
     * 帐号列表，标记首尾项并设置条目类型
     */
    public List<AccountModel> getAccountListWithFlags() {
        List<AccountModel> accountModelList = queryAllAccounts();
        if (CollectionUtils.isNotEmpty(accountModelList)) {
            // With a single account, first and last are the same object, so it carries both flags;
            // no footer is added here, unlike getAccountList.
            int lastIndex = accountModelList.size() - 1;
            AccountModel firstAccountModel = accountModelList.get(0);
            firstAccountModel.setFirst(true);
            AccountModel lastAccountModel = accountModelList.get(lastIndex);
            lastAccountModel.setLast(true);
            for (AccountModel item : accountModelList) {
                item.setItemType(AccountAdapter.TYPE_ITEM);
            }
        }
        return accountModelList;
    }

    /**
     * 根据本地保存的帐号信息获取
     */
    public AccountModel getActiveAccount() {
        // Preferences are read only when nothing is cached yet.
        if (cachedAccount == null) {
            String account = SpUtils.getString("account", "");
            String sn = SpUtils.getString("sncode", "");
            String accountNo = SpUtils.getString("accountNo", "");
            String localIP = SpUtils.getString("localeIp", "");
            String publicIP = SpUtils.getString("remoteIp", "");
            // Unsaved ports default to -1, which becomes the string "-1" in the model.
            int localPort = SpUtils.getInt("localePort", -1);
            int publicPort = SpUtils.getInt("remotePort", -1);
            String pbxIdentify = SpUtils.getString("pxb_identify", "");
            String loginMode = SpUtils.getString("login_mode", "lcs");

            Logger.info("account name = %s, sn = %s", account, sn);
            // An account is built only when both accountNo and sn are non-empty; a stored login
            // name alone is not enough.
            if (!TextUtils.isEmpty(accountNo) && !TextUtils.isEmpty(sn)) {
                cachedAccount = new AccountModel(sn, accountNo, localIP, String.valueOf(localPort), publicIP, String.valueOf(publicPort), account, pbxIdentify);
                cachedAccount.setLoginMode(loginMode);
            }
        }

        // Runs on every call that ends with no account, not just the first read; a logout message
        // is sent while still logged in, and null is returned.
        if (cachedAccount == null && LoginManager.getInstance().isLoggedIn()) {
            LogoutManager.getInstance().sendLogoutMessage(App.getInstance().getString(R.string.login_tip_loginfailed, "3"));
        }
        return cachedAccount;
    }

    /**
     * 判断是否为当前登录帐号
     *
     * @return 是否为当前登录帐号
     */
    public boolean isCurrentAccount(AccountModel currentAccountModel) {
        ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();
        AccountModel selfAccountModel = getActiveAccount();
        // True when the login name equals the extension number or email, and the server matches by
        // PBX identity, by local IP plus port, or by public IP plus port. Because && binds tighter
        // than ||, both parts of an IP/port pair must match. The argument's login name and the
        // active account's identity must not be null, or equals throws.
        return extensionModel != null && selfAccountModel != null
                && (currentAccountModel.getLoginName().equals(extensionModel.getExtension()) ||
                currentAccountModel.getLoginName().equals(extensionModel.getEmail()))
                && (selfAccountModel.getPbxidentify().equals(currentAccountModel.getPbxidentify())
                || Objects.equals(currentAccountModel.getLocalIP(), selfAccountModel.getLocalIP()) && Objects.equals(currentAccountModel.getLocalPort(), selfAccountModel.getLocalPort())
                || Objects.equals(currentAccountModel.getPublicIP(), selfAccountModel.getPublicIP()) && Objects.equals(currentAccountModel.getPublicPort(), selfAccountModel.getPublicPort()));
    }

    public void saveLoginResult(LoginResultModel loginResultModel, AccountModel accountModelToUpdate) {
        // Update versus insert is decided before the model changes. It depends on whether a
        // current account resolves, not on whether accountModelToUpdate itself is already stored.
        boolean userHasLog = getCurrentAccount() != null;
        // The existing password is kept when the result carries no encrypted one.
        if (!TextUtils.isEmpty(loginResultModel.getEncryptPwd())) {
            accountModelToUpdate.setPassword(loginResultModel.getEncryptPwd());
        }
        // The user name is preferred; the register name is used when the user name is empty.
        String accountNo = TextUtils.isEmpty(loginResultModel.getUserName()) ? loginResultModel.getRegistername() : loginResultModel.getUserName();
        accountModelToUpdate.setSnCode(loginResultModel.getSn());
        accountModelToUpdate.setExtension(accountNo);
        if (userHasLog) {
            AppDatabase.getInstance().getDatabase().accountDao().update(accountModelToUpdate);
        } else {
            AppDatabase.getInstance().getDatabase().accountDao().insert(accountModelToUpdate);
        }
    }

    public void saveAccountToPrefs(AccountModel accountModel) {
        // SN and extension are written only when non-empty, so earlier values survive; every other
        // key is overwritten.
        SpUtils.putString("login_mode", accountModel.getLoginMode());
        if (!TextUtils.isEmpty(accountModel.getSnCode())) {
            SpUtils.putString("sncode", accountModel.getSnCode());
        }
        if (!TextUtils.isEmpty(accountModel.getExtension())) {
            SpUtils.putString("accountNo", accountModel.getExtension());
        }
        SpUtils.putString("account", accountModel.getLoginName());
        SpUtils.putString("localeIp", accountModel.getLocalIP());
        // Port text is parsed with Integer.valueOf, so non-numeric text throws
        // NumberFormatException; empty text is stored as -1.
        SpUtils.putInt("localePort", !TextUtils.isEmpty(accountModel.getLocalPort()) ? Integer.valueOf(accountModel.getLocalPort()) : -1);
        SpUtils.putString("remoteIp", accountModel.getPublicIP());
        SpUtils.putInt("remotePort", !TextUtils.isEmpty(accountModel.getPublicPort()) ? Integer.valueOf(accountModel.getPublicPort()) : -1);
        SpUtils.putString("login_passwd", "password");
        SpUtils.putString("pxb_identify", accountModel.getPbxidentify());
    }

    /**
     * 切换HotStandby帐号时的信息保存
     */

    public void saveHotStandbyAccount(String fromSN, String toSN, String loginName) {
        // Both rows are fetched before preferences change; a clone is made only when the target SN
        // has no row but the source SN does.
        AccountModel oldModel = queryAccount(loginName, fromSN);
        AccountModel newModel = queryAccount(loginName, toSN);
        SpUtils.putString("sncode", toSN);
        // The cache is cleared so the next getActiveAccount rebuilds the account with the new SN.
        clearCachedAccount();
        String pxb_identify = SpUtils.getString("pxb_identify", "");
        if (!TextUtils.isEmpty(pxb_identify)) {
            // Every occurrence of fromSN is replaced, so "x-SN1" with SN1 to SN2 becomes "x-SN2".
            String newIdentify = pxb_identify.replace(fromSN, toSN);
            Logger.info("saveHotStandby pbxIdentify=%s newPbxIdentify=%s oldSn=%s sn=%s", pxb_identify, newIdentify, fromSN, toSN);
            SpUtils.putString("pxb_identify", newIdentify);
            pxb_identify = newIdentify;
        }
        if (newModel == null && oldModel != null) {
            // The old row is kept; the new row copies its fields but uses the new SN and the
            // rewritten identity.
            AccountModel accountModel = new AccountModel(toSN,
                    oldModel.getExtension(),
                    oldModel.getLocalIP(),
                    oldModel.getLocalPort(),
                    oldModel.getPublicIP(),
                    oldModel.getPublicPort(),
                    oldModel.getLoginName(),
                    pxb_identify
            );
            accountModel.setPassword(oldModel.getPassword());
            accountModel.setPhotoUri(oldModel.getPhotoUri());
            accountModel.setLoginMode(oldModel.getLoginMode());
            accountModel.setUserName(oldModel.getUserName());
            Logger.info("saveHotStandby newAccount:%s", accountModel.toString());
            AppDatabase.getInstance().getDatabase().accountDao().insert(accountModel);
        }
    }

    /**
     * 保存分机号、头像及名字
     */
    public void updateAccountDetail() {
        AccountModel accountModel = getCurrentAccount();
        ExtensionModel currentExtModel = ExtensionManager.getInstance().getCurrentExtension();
        // getCurrentAccount returns non-null only when an extension existed, so currentExtModel is
        // read under that guard.
        if (accountModel != null) {
            accountModel.setExtension(currentExtModel.getExtension());
            accountModel.setUserName(currentExtModel.getName());
            accountModel.setPhotoUri(currentExtModel.getPhotoPath());
            Logger.info("updateAccountDetail:%s", accountModel.toString());
            AppDatabase.getInstance().getDatabase().accountDao().update(accountModel);
        }

    }

    /**
     * 将帐号PBX Identify中的旧SN替换为新SN
     */
    public void updateHotStandbyPbxIdentify(AccountModel accountModel, String fromSN, String toSN) {
        // Only the passed object changes; nothing is saved to the table or to preferences.
        Logger.info("updateHotStandbyAccountSP account=%s,pbxidentify=%s,oldSn=%s,newSn=%s", accountModel.getLoginName(), accountModel.getPbxidentify(), fromSN, toSN);
        if (!TextUtils.isEmpty(accountModel.getPbxidentify())) {
            // Nothing changes when the identity or fromSN is empty, or when both SNs are equal.
            if (!TextUtils.isEmpty(fromSN) && !fromSN.equals(toSN)) {
                String newIdentify = accountModel.getPbxidentify().replace(fromSN, toSN);
                accountModel.setPbxidentify(newIdentify);
                Logger.info("updateHotStandbyAccountSP newPbxidentify=%s", newIdentify);
            }
        }
    }

    /**
     * 版本迁移时，旧版本(4.5.0以前)的帐号信息迁移
     */
    public void migrateAccountForVersion(String preVersionName) {
        //版本号小于4.5.0时，需要将之前存储的帐号信息存储到数据库中
        if (ColorTextUtils.isNewerVersion("4.5.0", preVersionName)) {
            // When the older install was not logged in, only the status is recorded and no account
            // is migrated.
            if (!SpUtils.getBoolean(App.getInstance().getAppContext(), "isLogined", false)) {
                SpUtils.putInt("login_status", 0);  //未登录状态
                return;
            }
            SpUtils.putInt("login_status", 2);  //已登录状态

            //sp中取数据存入数据库Account中
            AccountModel accountModel = loadAccountFromPrefs();
            ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();

            // loadAccountFromPrefs always returns an object, so this check depends on the
            // extension.
            if (accountModel != null && extensionModel != null) {
                accountModel.setExtension(extensionModel.getExtension());
                accountModel.setPhotoUri(extensionModel.getPhotoPath());
                // The SN comes from LoginManager's login result, since preferences loaded here
                // carry none.
                accountModel.setSnCode(LoginManager.getInstance().getLoginResultModel().getSn());

                //密码
                ResultModel resulObj = SdkHolder.getInstance().getApi().commonJniOperateBlock(10, "");
                // The password from preferences is replaced only when the SDK call returns code 0.
                if (resulObj.getCode() == 0) {
                    accountModel.setPassword(resulObj.getObject().toString());
                }

                AppDatabase.getInstance().getDatabase().accountDao().insert(accountModel);
            }
        }
    }

}
