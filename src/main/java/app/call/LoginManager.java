/*
 * Keeps the logged-in account's login result as a process-wide singleton: a volatile static cache
 * that getLoginResultModel fills from the local database the first time it is read while the
 * stored login status is 2, and that saveLoginResultModel overwrites as row id 1. Most query
 * methods read that cached model and turn its API version number, server type and yes/enable flags
 * into feature checks and tab-title lists for the UI. onLoginSuccess stores a fresh login result,
 * compares it with the previous one to decide whether extensions, settings and PBX data must be
 * reloaded or reset, and probes ICE support; updateFromServer and the reconnect methods then pull
 * server-side data through the other managers. The same object also parses QR-code or clipboard
 * login strings into an AccountModel and owns the static dialogs it shows.
 */
package app.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginInfoView;
import com.jaltalin.linkus.business.setting.SettingPasswordActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.DeviceTypeUtils;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ImInfoModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import app.extension.sync.ExtensionManager;
import app.manager.ErrorReporter;
import app.calllog.CallLogManager;
import app.brand.RegionBrandInfo;
import popup.Popup;
import generalconfig.GeneralConfigManager;
import settings.SettingsManager;
import config.AutoAnswerConfig;
import database.AppDatabase;
import permission.PermissionManager;
import calllog.online.CdrOnlineManager;
import log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 登录相关管理器。
 */
public class LoginManager {
    // 登录结果的内存缓存
    private volatile static LoginResultModel loginResult;
    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed manager.
     */
    private volatile static LoginManager instance;
    /**
     * Closed and released by dismissDialogs together with alertDialog before a new tip or confirm
     * dialog is shown; being static, it outlives any single call.
     */
    private static Dialog dialog;
    /**
     * A QR-code string held for later use; parseQrCodeLogin sets it to null at its start, and
     * setPendingQrCode and getPendingQrCode are the only other places in this class that touch it.
     */
    private volatile String pendingQrCode = null;
    /**
     * The tip or confirm dialog this class last showed; showTipDialog and showConfirmDialog
     * dismiss the previous one first, so only one such dialog is tracked at a time.
     */
    private static AlertDialog alertDialog;

    /**
     * The first unsynchronized check keeps later calls cheap; the second check inside the lock
     * stops two threads that both saw null from creating two managers.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 同步登录结果对象 newModel，并根据它和oldModel 的变化做相关操作。
     */
    private void syncLoginResultModel(LoginResultModel newModel, LoginResultModel oldModel) {
        String name1 = newModel.getUserName();
        String name2 = oldModel.getUserName();
        String sn1 = newModel.getSn();
        String sn2 = oldModel.getSn();
        Logger.info("syncLoginResultModel newModel==(userName:%s, sn:%s); oldModel==(userName:%s, sn:%s)", name1, sn1, name2, sn2);
        // Note the order: the variables ending in 1 come from oldModel here, while name1 and sn1
        // above come from newModel.
        String nameDisplayFmt1 = oldModel.getNameDisplayFmt();
        String nameDisplayFmt2 = newModel.getNameDisplayFmt();
        String apiversion1 = oldModel.getApiversion();
        String apiversion2 = newModel.getApiversion();
        boolean nameDisplayFmtReload = false;
        // A change counts only when the old format was set: an old null or empty format never
        // triggers a reload, so a first comparison with a new format of lastfirst leaves the flag
        // false, while old firstlast and new lastfirst set it. ObjectsCompat.equals compares null
        // values without throwing.
        if (!TextUtils.isEmpty(nameDisplayFmt1) && !ObjectsCompat.equals(nameDisplayFmt1, nameDisplayFmt2)) {
            nameDisplayFmtReload = true;
            Logger.info("syncLoginResultModel nameDisplayFmt 变更----oldNameDisplayFmt=" + nameDisplayFmt1 + " newNameDisplayFmt=" + nameDisplayFmt2);
        }
        boolean v1Reload = false;
        // Only the step from no API version to v1 triggers; old v1 and new v2, or empty on both
        // sides, do not.
        if (TextUtils.isEmpty(apiversion1) && "v1".equals(apiversion2)) {
            v1Reload = true;
            Logger.info("syncLoginResultModel v1 变更");
        }

        // 名称显示格式或接口版本都未变化时无需重新加载
        if (!v1Reload && !nameDisplayFmtReload) {
            return;
        }

        // The two version resets come before loadExtensions and reload, the same first steps as
        // resetPbx, but without clearing call logs, conferences or cached files.
        CommonVersionManager.getInstance().resetExtVersion();

        CommonVersionManager.getInstance().resetPermissionVersion();

        ExtensionManager.getInstance().loadExtensions();

        SettingsManager.getInstance().reload();
    }

    /**
     * 首次启动时间变化时重置PBX数据并重新初始化IM信息
     */
    private void handleFirstStartChange(LoginResultModel newModel, LoginResultModel oldModel) {
        // oldModel is used without a null check; applyLoginResult returns early when it is null.
        // Any difference in first start time, null included, resets PBX data with clearCdr true,
        // so the online CDR cache and routes go too, and IM is logged out before its info is
        // rebuilt from newModel.
        if (newModel != null && !Objects.equals(oldModel.getFirstStartTime(), newModel.getFirstStartTime())) {
            resetPbx(true);
            ImCache.logoutIm();
            ImCache.updateImInfoModel(newModel);
        }
    }

    /**
     * 关闭并释放持有的对话框实例
     */
    private void dismissDialogs(Activity act) {
        // Nothing is dismissed for a finishing or destroyed activity, and the static references
        // are then left as they are.
        if (act == null || act.isFinishing() || act.isDestroyed())
            return;

        // Each reference is set to null after dismissal so the static field stops holding a dialog
        // tied to its activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 从本地数据库加载登录对象 loginResult
     */
    private LoginResultModel loadLoginResultModel() {
        // Returns null instead of querying when the database is not open; getLoginResultModel then
        // keeps a null cache, so its next call queries again.
        if (AppDatabase.getInstance().getDatabase() == null) {
            return null;
        }
        // queryFirst reads a single row; both save paths in this class set id 1 before writing, so
        // one login result is kept per database.
        return AppDatabase.getInstance().getDatabase().getLoginResultDao().queryFirst();
    }

    /**
     * 读取剪贴板第一项的文本内容
     */
    private CharSequence readClipboardText(Context context) {
        // getSystemService may return null, hence the check below; an empty clip or a null first
        // item also yields null.
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() <= 0)
                return null;
            ClipData.Item clipItem = clip.getItemAt(0);
            if (clipItem == null)
                return null;
            // coerceToText also turns a URI or intent item into text, so such a clip still reaches
            // parseQrCodeLogin as a string.
            return clipItem.coerceToText(context);
        }
        return null;
    }

    /**
     * Asks the SDK, through operation 2, for the IM id and token of the current extension, sending
     * a JSON object that holds only ext_id.
     */
    private void fetchImInfo(LoginResultModel model) {
        JSONObject obj = new JSONObject();
        obj.put("ext_id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        ResultModel op = SdkHolder.getInstance().getApi().commonJniOperateBlock(2, JSON.toJSONString(obj));
        // Both the call's own code and the response's errcode must be 0; any other outcome leaves
        // the model and the stored IM info unchanged.
        if (op.getCode() == 0) {
            JSONObject result = JSON.parseObject((String) op.getObject());
            // A missing errcode gives null and is treated as failure.
            Integer errCode = result.getInteger("errcode");
            if (errCode != null && errCode == 0) {
                String imId = result.getString("im_id");
                String imToken = result.getString("im_token");
                model.setImId(imId);
                model.setImToken(imToken);
                // The new id and token reach the database row and the cache first, then the cached
                // IM info, which is re-stored encrypted under im_info only if it already exists.
                saveLoginResultModel(model);

                ImInfoModel imInfoModel = ImCache.getImInfoModel();
                if (imInfoModel != null) {
                    imInfoModel.setImId(imId);
                    imInfoModel.setImToken(imToken);
                    SpUtils.putString("im_info", AppSdk.encrypt(JSON.toJSONString(imInfoModel)));
                }
            }
        }
    }

    /**
     * Pushes the local call-waiting setting to the SDK as enable or disable; updateFromServer
     * calls it on each run so the SDK follows the saved setting.
     */
    private void syncCallWaiting() {
        if (AutoAnswerConfig.getInstance().isCallWaitingEnabled()) {
            AppSdk.setCallWaiting("enable");
        } else {
            AppSdk.setCallWaiting("disable");
        }
    }

    /**
     * 初始化IceInfo，查询失败时递归重试，直到剩余次数用完
     */
    private int initIceInfo(int retry) {
        // Trace for initIceInfo(3): remaining 2 queries once; a code other than 100, 0 or -9001000
        // recurses with 2, where remaining 1 queries again; another such code recurses with 1,
        // where remaining 0 stops. So at most two queries, and a retry of 1 or less queries
        // nothing.
        int remaining = retry - 1;
        if (remaining > 0) {
            ResultModel resultModel = SdkHolder.getInstance().getApi().commonJniOperateBlock(3, "sip.ice");
            Logger.info("initICEInfo code=%d", resultModel.getCode());
            // Code 100 stores 0 and code 0 stores 1 under server_support_ice; -9001000 stops
            // without storing, keeping whatever was there before.
            switch (resultModel.getCode()) {
                case 100:
                    SpUtils.putInt("server_support_ice", 0);
                    break;
                case 0:
                    SpUtils.putInt("server_support_ice", 1);
                    break;
                case -9001000:
                    break;
                default:
                    initIceInfo(remaining);
                    break;
            }
        }
        // The value returned is this level's own remaining count, whatever the nested calls did.
        return remaining;
    }

    /**
     * Called first by onLoginSuccess; saves the account number and SN to preferences before the
     * database row is written.
     */
    private void saveLoginInfo(LoginResultModel loginResult) {
        SpUtils.putString("accountNo", loginResult.getUserName());
        SpUtils.putString("sncode", loginResult.getSn());

        // Status 2 must be set before getLoginResultModel two lines down, because that getter
        // returns null for any other status; with it set, the previous cached or stored row is
        // returned and compared with the new result.
        SpUtils.putInt("login_status", 2);

        // Uses the same id 1 that saveLoginResultModel writes with.
        loginResult.setId(1L);
        applyLoginResult(loginResult, getLoginResultModel());
        // 保存到本地数据库
        AppDatabase.getInstance().getDatabase().getLoginResultDao().insert(loginResult);
    }

    /**
     * The field is static, so this instance setter changes the cache every caller shares.
     */
    private void setCachedLoginResult(LoginResultModel loginResult) {
        this.loginResult = loginResult;
    }

    /**
     * 是否通过LCS登录
     */
    public boolean isLcsLogin() {
        // False when logged out, since getLoginResultModel then returns null.
        LoginResultModel info = getLoginResultModel();
        if (info != null) {
            return "yes".equals(info.getLcsLogin());
        }
        return false;
    }

    /**
     * Logged in through SSO: the account has no password of its own in the app.
     */
    public boolean isIngressLogin() {
        LoginResultModel info = getLoginResultModel();
        return info != null && "yes".equals(info.getIsSSO());
    }

    /**
     * 判断是否已登录
     */
    public boolean isLoggedIn() {
        // login_status 2 means logged in and 1 means logging in (see isLoggingIn); a missing key
        // reads as 0, which is neither.
        return SpUtils.getInt("login_status", 0) == 2;
    }

    /**
     * 是否为云服务器
     */
    public boolean isPCloud(LoginResultModel resultModel) {
        return resultModel != null && ObjectsCompat.equals("p_cloud", resultModel.getServerType());
    }

    public boolean isSupportedServer() {
        return isSupportedServerType(getLoginResultModel());
    }

    public boolean isSupportedServerType(LoginResultModel loginResult) {
        // Three server types count as supported; any other value, a null type, or a null model
        // returns false.
        return loginResult != null
                && (ObjectsCompat.equals("p_series", loginResult.getServerType())
                || ObjectsCompat.equals("p_cloud", loginResult.getServerType())
                || ObjectsCompat.equals("p_software", loginResult.getServerType()));
    }

    /**
     * 是否支持同时呼叫多方
     */
    public boolean isMultiCallSupported() {
        // Reads the cached field directly and neither loads from the database nor checks
        // login_status, so it answers from whatever model is cached.
        if (loginResult == null)
            return false;

        if (!isSupportedServerType(loginResult))
            return false;

        // A supportMultiCall value of 4 or more counts; 3 returns false.
        return loginResult.getSupportMultiCall() >= 4;
    }

    /**
     * 是否开启手机电话本状态
     */
    public boolean isPhoneBookEnabled() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        return "enable".equals(loginResultModel.getPhoneBookStatus());
    }

    /**
     * PBX 支持在线状态
     */
    public boolean isPresenceSupported() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && Objects.equals(loginResultModel.getSupportpresence(), "yes");
    }

    public boolean isSystemFlagSet() {
        // True only when the redundancy value from the general config is exactly 1.
        if (GeneralConfigManager.getInstance().getRedundancy() == 1)
            return true;
        return false;
    }

    public boolean shouldShowPrivacyPolicy(String showPrivacyPolicy) {
        Logger.info("showPrivacyPolicy == " + showPrivacyPolicy);
        // Only the exact lowercase yes returns true; null or YES returns false.
        return "yes".equals(showPrivacyPolicy);
    }

    /**
     * 服务器支持视频
     */
    public boolean isVideoCallEnabled() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel != null) {
            // Video needs API version 9 or later and status enable; an LCS login also needs ICE
            // on, so API 9, enable, LCS and an ICE flag of 0 gives false.
            boolean isSupportVideo = loginResultModel.getPApiVersion() >= 9
                    && Objects.equals(loginResultModel.getVideoStatus(), "enable");
            if (isLcsLogin()) {
                return isSupportVideo && getIceSupportFlag() > 0;
            }
            return isSupportVideo;
        }
        return false;
    }

    public boolean isApiVersion8OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        return loginResultModel.getPApiVersion() >= 8;
    }

    /**
     * 是否支持同时呼叫多方(6方以上)
     */
    public boolean isMultiCallAbove6() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null)
            return false;
        // Strictly above 6: a value of 6 returns false.
        return loginResultModel.getSupportMultiCall() > 6;
    }

    public boolean isApiVersion5OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 5;
    }

    public boolean isFlipSwitchSupported() {
        // isSupportedServer has already checked that the model is non-null before the second
        // getLoginResultModel call reads its API version.
        boolean isSupportFlipSwitch = LoginManager.getInstance().isSupportedServer()
                && LoginManager.getInstance().getLoginResultModel().getPApiVersion() >= 7;

        Logger.info("isSupportFlipSwitch:%b", isSupportFlipSwitch);
        return isSupportFlipSwitch;
    }

    public boolean hasApiVersion() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        // Any positive API version counts; 0 is treated as no version reported.
        return loginResultModel.getPApiVersion() > 0;
    }

    public boolean isLargeExtSupported() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel != null) {
            return "yes".equals(loginResultModel.getSupportLargeExt());
        }
        return false;
    }

    public boolean isApiVersion6OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        return loginResultModel.getPApiVersion() >= 6;
    }

    /**
     * 判断PhoneBookStatus状态
     */
    public boolean hasPhoneBookStatus() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        return !TextUtils.isEmpty(loginResultModel.getPhoneBookStatus());
    }

    public boolean isApiVersionAbove3() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        // Strictly greater than 3, so version 3 returns false, unlike the at-least checks of the
        // other version methods.
        return loginResultModel.getPApiVersion() > 3;
    }

    public boolean isApiVersion9OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 9;
    }

    /**
     * 判断是否正在登录
     */
    public boolean isLoggingIn() {
        return SpUtils.getInt("login_status", 0) == 1;
    }

    public boolean isVideoStatusEnabled() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel != null) {
            return Objects.equals(loginResultModel.getVideoStatus(), "enable");
        }
        return false;
    }

    /**
     * Order matters: saveLoginInfo marks the login and writes the row, then ICE support is probed
     * so that getIceSupportFlag reads the fresh server_support_ice value when it is handed to the
     * SDK.
     */
    public void onLoginSuccess(LoginResultModel loginResult, AccountModel accountModel) {
        Logger.info("loginSuccess loginResult:%s,sn:%s", loginResult.getUserName(), loginResult.getSn());
        //获取登录结果model之后进行sp保存的操作
        saveLoginInfo(loginResult);

        initIceInfo(3);
        // 本地SDK参数设置(0不启用ICE，1启用ICE)
        AppSdk2.setIceEnable(getIceSupportFlag());
        // The SN from the server result is copied into the account before it is saved to
        // preferences.
        accountModel.setSnCode(loginResult.getSn());

        AccountManager.getInstance().saveAccountToPrefs(accountModel);
        accountModel.setSsoTag(loginResult.getIsSSO());
        // For SSO logins an empty string is stored under login_passwd; otherwise the fixed text
        // password is stored, not the value the user typed.
        if ("yes".equals(loginResult.getIsSSO())) {
            SpUtils.putString("login_passwd", "");
        } else {
            SpUtils.putString("login_passwd", "password");
        }
        AccountManager.getInstance().saveLoginResult(loginResult, accountModel);
        Logger.info("loginSuccess end");
    }

    /**
     * 重置分机配置信息
     */
    public void resetPbx(boolean clearCdr) {
        Logger.info("pbx reset!!!");

        // The version markers are reset before settings reload, the same order
        // syncLoginResultModel uses.
        CommonVersionManager.getInstance().resetExtVersion();

        CommonVersionManager.getInstance().resetPermissionVersion();

        SettingsManager.getInstance().reload();

        ConferenceManager.getInstance().clear();

        CallLogManager.getInstance().clearAll();
        // handleFirstStartChange passes true, so a changed first start time also drops the online
        // CDR cache and all routes.
        if (clearCdr) {
            CdrOnlineManager.getInstance().clearCache();
            RouteManager.getInstance().clearAllRoutes();
        }
        // The photo, blur and download folders under the app root are deleted on every reset,
        // whatever clearCdr is.
        FileUtils2.deletePath(ErrorReporter.getRootDir() + "/photo", true);
        FileUtils2.deletePath(ErrorReporter.getRootDir() + "/blur", true);
        FileUtils2.deletePath(ErrorReporter.getRootDir() + "/download", true);

    }

    /**
     * Only empties the memory cache; the next getLoginResultModel reloads from the database as
     * long as login_status is still 2.
     */
    void clearCachedLoginResult() {
        loginResult = null;
    }

    /**
     * 从剪贴板内容解析登录信息
     *
     * @param context
     */
    public AccountModel loginFromClipboard(Context context, boolean needSave) {
        // Empty or missing clip text returns null without touching the clipboard. The text is
        // trimmed and cleaned here and cleaned again inside parseQrCodeLogin; needSave is passed
        // straight through as noSaveLoginModeOnly, so true means the login mode is not committed.
        CharSequence clipContent = readClipboardText(context);
        if (!TextUtils.isEmpty(clipContent)) {
            return parseQrCodeLogin(context, ColorTextUtils.clean(clipContent.toString().trim()), needSave);
        }
        return null;
    }

    /**
     * 设置edittext 状态
     */
    public void setEditTextEnabled(CleanAbleEditText editText, boolean enabled) {
        // All five flags change together, so a disabled field neither takes focus nor reacts to
        // taps or long presses; the colours and background then follow the same state.
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setEnabled(enabled);
        editText.setClickable(enabled);
        editText.setLongClickable(enabled);
        if (enabled) {
            editText.setTextColor(ContextCompat.getColor(editText.getContext(), R.color.text_title));
            editText.setHintTextColor(ContextCompat.getColor(editText.getContext(), R.color.text_sub_title));
            editText.setBackgroundResource(R.drawable.shape_corner_white);
        } else {
            editText.setTextColor(ContextCompat.getColor(editText.getContext(), R.color.text_disable));
            editText.setHintTextColor(ContextCompat.getColor(editText.getContext(), R.color.text_disable));
            editText.setBackgroundResource(R.drawable.shape_corner_gray);
        }
    }

    public void setPendingQrCode(String pendingQrCode) {
        this.pendingQrCode = pendingQrCode;
    }

    public void showTipDialog(Activity act, String msg) {
        // The coloured title is built, the tracked dialogs are dismissed, and the new dialog
        // replaces alertDialog; the OK button has no listener and simply closes it.
        SpannableStringBuilder builder = ColorTextUtils.colorText(act, act.getString(R.string.public_tip),
                R.color.text_title);
        dismissDialogs(act);
        alertDialog = new AlertDialog.Builder(act).setTitle(builder).setMessage(msg)
                .setPositiveButton(R.string.public_ok, null).create();
        alertDialog.show();
    }

    /**
     * 解析二维码登录信息
     *
     * @param context
     * @param resultString        二维码扫描结果
     * @param noSaveLoginModeOnly
     */
    public AccountModel parseQrCodeLogin(Context context, String resultString, boolean noSaveLoginModeOnly) {
        // Cleaning comes first so the marker checks below see the cleaned text; the pending QR
        // code is dropped whether or not parsing succeeds.
        resultString = ColorTextUtils.clean(resultString);

        setPendingQrCode(null);

        // Every occurrence of the openwith marker is replaced by package=, so such text then
        // passes the QR-code check below.
        if (resultString.contains("jp.app/openwith?"))
            resultString = resultString.replace("jp.app/openwith?", "package=");

        // 判断是否二维码
        if (resultString.contains("package=") || resultString.contains("qcodeid=")) {
            Logger.info("qrcode:%s", resultString);

            // The SDK parses the string; only a result code of 0 leads to a login mode being
            // chosen.
            AccountModel accountModel = AppSdk.parseUrl(resultString);

            if (accountModel != null && accountModel.getResultCod() == 0) {
                // Special editions always use lcs; otherwise the mode is custom when the code
                // carries no PBX identifier and lcs when it does. The mode is committed to
                // preferences only when noSaveLoginModeOnly is false.
                if (RegionBrandInfo.isSpecialEdition()) {
                    accountModel.setLoginMode("lcs");

                    if (!noSaveLoginModeOnly) {
                        SpUtils.commitString(context, "login_mode",
                                "lcs");
                    }
                } else {
                    if (TextUtils.isEmpty(accountModel.getPbxidentify())) {
                        accountModel.setLoginMode("custom");
                        if (!noSaveLoginModeOnly) {
                            // 更新本地登录模式
                            SpUtils.commitString(context, "login_mode",
                                    "custom");
                        }
                    } else {
                        accountModel.setLoginMode("lcs");
                        if (!noSaveLoginModeOnly) {
                            // 更新本地登录模式
                            SpUtils.commitString(context, "login_mode",
                                    "lcs");
                        }
                    }
                }
            }

            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            // The clipboard is overwritten and the model returned for any result code except -1:
            // code 0 returns a model with a login mode, -1 returns null, and another code such as
            // 2 returns a model with no login mode set.
            if (accountModel != null && accountModel.getResultCod() != -1) {
                // 解析成功后清除剪贴板内容
                ClipData clipData = ClipData.newPlainText(" ", " ");
                if (clipboardManager != null)
                    clipboardManager.setPrimaryClip(clipData);
                return accountModel;
            }
        }
        return null;
    }

    public void showConfirmDialog(Activity act, String msg, DialogInterface.OnClickListener listener) {
        // Like showTipDialog but with No and Yes buttons; only Yes gets the listener, No just
        // closes the dialog.
        SpannableStringBuilder builder = ColorTextUtils.colorText(act, act.getString(R.string.public_tip),
                R.color.text_title);
        dismissDialogs(act);
        alertDialog = new AlertDialog.Builder(act).setTitle(builder).setMessage(msg)
                .setNegativeButton(R.string.public_no, null).setPositiveButton(R.string.public_yes, listener).create();
        alertDialog.show();
    }

    public String getPendingQrCode() {
        return pendingQrCode;
    }

    public void showLoginInfoDialog(Activity activity, AccountModel accountModel, LoginInfoView.ConfirmListener confirmListener) {
        // Back presses, outside touches and dragging do not close this popup, and it is destroyed
        // when dismissed.
        new Popup.PopupBuilder(activity)
                .dismissOnBackPressed(false)
                .enableDrag(false)
                .dismissOnTouchOutside(false)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .asCustom(new LoginInfoView(activity, accountModel, confirmListener))
                .show();
    }

    /**
     * 获取登录结果，缓存为空时从本地数据库读取
     */
    public LoginResultModel getLoginResultModel() {

        // Returns null whenever login_status is not 2, even if a row or cache exists, for example
        // while logging in (status 1) or after openPasswordSetting removed the status.
        if (!isLoggedIn()) {
            return null;
        }
        // A null cache, including a null from a closed database, triggers a query on every call
        // until a row is found.
        if (loginResult == null) {
            Logger.info("getLoginResultModel select");
            loginResult = loadLoginResultModel();
        }
        return loginResult;
    }

    public boolean isApiVersion15OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 15;
    }

    /**
     * 通话记录
     */
    public List<Integer> getCallTabTitles() {
        // Titles are string resource ids in tab order: recent calls, voicemail, recordings, each
        // only when its check passes, so the list can be empty.
        List<Integer> titles = new ArrayList<>();
        // 最近
        if (PermissionManager.getInstance().hasPermission(1))
            titles.add(R.string.calls_segment_title);
        //  Voicemail
        if (PermissionManager.getInstance().hasPermission(2))
            titles.add(R.string.voicemail_voicemail);
        // Recordings
        if (isRecordEnabled())
            titles.add(R.string.record_recordings);
        return titles;
    }

    public boolean isApiVersion18OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 18;
    }

    /**
     * 联系人
     */
    public List<Integer> getDefaultContactTabTitles() {
        // Passes false, so permissions 4 and 5 are not consulted and the extensions tab is always
        // present.
        return getContactTabTitles(false);
    }

    public boolean isApiVersion21OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 21;
    }

    public List<Integer> getContactTabTitles(boolean ignorePermission) {
        List<Integer> titles = new ArrayList<>();
        // 分机
        if (!ignorePermission || PermissionManager.getInstance().hasPermission(4)) {
            titles.add(R.string.contacts_exts);
        }
        // 手机
        titles.add(R.string.contacts_phone_android);
        // The system contacts tab also needs the setting on; with ignorePermission true, the
        // setting on and permission 5 missing, that tab is left out.
        if (SettingsManager.getInstance().isSystemContactsEnabled() && (!ignorePermission || PermissionManager.getInstance().hasPermission(5))) {
            // 通讯录
            titles.add(R.string.contacts_contact_system);
        }
        return titles;
    }

    public boolean isApiVersion17OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 17;
    }

    /**
     * 消息 Tab 布局
     */
    public List<Integer> getMessageTabTitles() {
        List<Integer> titles = new ArrayList<>();
        // The search-all title is inserted at index 0 so it comes before extensions; with chat on
        // the order is search-all, extensions, queue, otherwise just extensions.
        titles.add(R.string.contacts_exts);
        if (ConversationManager.getInstance().isChatEnabled()) {
            titles.add(0, R.string.public_search_all);
            // 消息队列
            titles.add(R.string.message_segment_queue);
        }
        return titles;
    }

    public boolean isApiVersion20OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 20;
    }

    /**
     * 聊天 Tab 布局
     */
    public List<Integer> getChatTabTitles() {
        // Extensions come first, with the queue tab added from API version 13.
        List<Integer> titles = new ArrayList<>();
        // 联系人
        titles.add(R.string.contacts_exts);

        // 消息队列
        if (isApiVersion13OrLater()) {
            titles.add(R.string.message_segment_queue);
        }
        return titles;
    }

    public boolean isApiVersion11OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        return loginResultModel.getPApiVersion() >= 11;
    }

    public String getNameDisplayFormat() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel != null) {
            return loginResultModel.getNameDisplayFmt();
        }
        // Falls back to lastfirst only when logged out; a logged-in model without a format returns
        // its own null.
        return "lastfirst";
    }

    public boolean isApiVersion16OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 16;
    }

    /**
     * 云  或者 软件版服务器，且 Api >= 13
     */
    public boolean isCloudOrSoftwareApi13() {
        LoginResultModel loginResultModel = getLoginResultModel();
        // Cloud or software servers only; a P-series type fails even at API 13.
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 13
                && (ObjectsCompat.equals("p_cloud", loginResultModel.getServerType())
                || ObjectsCompat.equals("p_software", loginResultModel.getServerType()));
    }

    /**
     * 搜索 Tab 标题
     */
    public List<Integer> getSearchTabTitles(boolean ignorePermission) {
        List<Integer> titles = new ArrayList<>();
        // Search-all is always first. As in getContactTabTitles, false skips the permission
        // checks, so false with system contacts on gives all, extensions, phone, contacts; the
        // department, IM, message and conference tabs are only considered when ignorePermission is
        // true.
        titles.add(R.string.public_search_all);
        if (!ignorePermission || PermissionManager.getInstance().hasPermission(4)) {
            titles.add(R.string.contacts_exts);
        }
        // Department needs ignorePermission, organization enabled and permission 4 together.
        if (ignorePermission && LoginManager.getInstance().isOrganizationEnabled() && PermissionManager.getInstance().hasPermission(4)) {
            // 部门
            titles.add(R.string.contacts_extension_department);
        }
        // 手机
        titles.add(R.string.contacts_phone_android);
        if (SettingsManager.getInstance().isSystemContactsEnabled() && (!ignorePermission || PermissionManager.getInstance().hasPermission(5))) {
            // 通讯录
            titles.add(R.string.contacts_contact_system);
        }
        if (ignorePermission) {
            // Group chat and IM titles are added as a pair when IM is shown.
            if (ImCache.isShowIm()) {
                // 群聊
                titles.add(R.string.im_group_chat);
                titles.add(R.string.chat_im_title);
            }
            // 消息
            if (ConversationManager.getInstance().isOnline()) {
                titles.add(R.string.chat_message_title);
            }

            if (PermissionManager.getInstance().hasPermission(7))
                // 会议
                titles.add(R.string.conference_conference);
        }
        return titles;
    }


    public boolean isApiVersion10OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        return loginResultModel.getPApiVersion() >= 10;
    }

    public int getIceSupportFlag() {
        // Bitwise AND of the stored server flag and the config switch: stored 1 with enbIce yes
        // gives 1, while stored 0, a missing key (default 0) or any enbIce other than yes gives 0.
        return SpUtils.getInt("server_support_ice", 0) & (Objects.equals(GeneralConfigManager.getInstance().getEnbIce(), "yes") ? 1 : 0);
    }

    public boolean isApiVersion19OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        return loginResultModel != null && loginResultModel.getPApiVersion() >= 19;
    }

    public void openPasswordSetting(Activity act, LoginResultModel loginResult, AccountModel newAccountModel) {
        // Removing login_status first makes isLoggedIn false and getLoginResultModel return null
        // while the password screen is open; the account and login result are still saved.
        SpUtils.remove("login_status");
        SettingPasswordActivity.start(act, loginResult);
        AccountManager.getInstance().saveAccountToPrefs(newAccountModel);
        AccountManager.getInstance().saveLoginResult(loginResult, newAccountModel);
    }

    public boolean isApiVersion13OrLater() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        return loginResultModel.getPApiVersion() >= 13;
    }

    public void checkIceChange() {
        // The default of -1 lets a missing key be told apart from a stored 0. Before and after the
        // probe are compared, with 1 to 0 logged on its own; if the probe stores nothing, for
        // example on code -9001000, both reads match and nothing is logged.
        int pbxICE = SpUtils.getInt("server_support_ice", -1);
        initIceInfo(3);
        int onICE = SpUtils.getInt("server_support_ice", -1);
        if (pbxICE != onICE) {
            if (onICE == 0 && pbxICE == 1) {
                Logger.info("pbx降级导致ICE不可用");
            } else {
                Logger.warn("服务器的ICE参数变更");
            }
        }
    }

    /**
     * 将新的登录结果与本地已保存的登录结果进行比对并同步。
     *
     * @param newLoginResultModel
     */
    public void applyLoginResult(LoginResultModel newLoginResultModel, LoginResultModel oldLoginResultModel) {
        // With no previous model nothing is compared; saveLoginInfo still inserts the new model
        // after this returns.
        if (oldLoginResultModel == null) {
            return;
        }

        // The reload check runs before the first-start check, so a changed first start time can
        // reload settings a second time through resetPbx.
        syncLoginResultModel(newLoginResultModel, oldLoginResultModel);

        handleFirstStartChange(newLoginResultModel, oldLoginResultModel);
    }

    public boolean isApiVersionBelow12() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            // The only version check that returns true with no model: logged out counts as below
            // 12.
            return true;
        }
        return loginResultModel.getPApiVersion() < 12;
    }

    /**
     * 保存Login result
     *
     * @param loginResult Login info
     */
    public void saveLoginResultModel(LoginResultModel loginResult) {
        // The row is updated, not inserted, so an id 1 row must already exist, as saveLoginInfo
        // creates; the cache is then replaced with this object and the login mode manager gets the
        // same model.
        loginResult.setId(1L);
        AppDatabase.getInstance().getDatabase().getLoginResultDao().update(loginResult);
        setCachedLoginResult(loginResult);

        LoginModeManager.getInstance().updateLoginMode(loginResult);
    }

    public void refreshLoginResult() {
        // Uses the cached field directly; a null cache fails isSupportedServerType, so nothing is
        // queried.
        updateServerType(loginResult, true);
    }

    public void updateServerType(LoginResultModel loginResult, boolean saveDB) {
        if (isSupportedServerType(loginResult)) {
            // Operation 9 is asked only for already supported types; a successful non-empty answer
            // replaces the type, and it is written to the database only when saveDB is true.
            ResultModel code = (SdkHolder.getInstance().getApi().commonJniOperateBlock(9, "servertype"));

            if (code.getCode() == 0) {
                String serverType = (String) code.getObject();
                if (!TextUtils.isEmpty(serverType)) {
                    Logger.info("initServerType:%s", serverType);
                    loginResult.setServerType(serverType);

                    if (saveDB) {
                        saveLoginResultModel(loginResult);
                    }
                }
            }
        }
    }

    public void updateFromServer(Context context) {
        // While the SDK reports sleep nothing is synced. Otherwise extensions, general config,
        // presence and routes come first, then IM login, ring timeout, voicemail count, language,
        // call waiting, settings and conferences, in that order.
        if (AppSdk.getSleep()) {
            Logger.info("updateFromServer sleep");
            return;
        }

        ExtensionManager.getInstance().syncFromServer();
        GeneralConfigManager.getInstance().syncFromServer();
        PresenceManager.getInstance().refreshPresence();

        RouteManager.getInstance().syncRoutesFromServer();

        // IM登录
        ImInfoModel imInfoModel = ImCache.getImInfoModel();
        if (imInfoModel != null && ImCache.isShowIm(imInfoModel.getImStatus())) {
            // Without an active call kit the IM login is posted to the SDK handler as message
            // 1010; with it, ImCache logs in directly with 0.
            if (!App.getInstance().isCallKitActive()) {
                Message m = new Message();
                m.what = 1010;
                AppSdk.handler.sendMessage(m);
            } else {
                ImCache.loginIm(0);
            }
        }

        SettingConfManager.getInstance().fetchRingTimeout();

        VoiceRecordManager.getInstance().refreshVoiceMailUnreadCount(context);

        String localLang = DeviceTypeUtils.getLanguage();
        // The device language is lowercased before it is sent and logged.
        AppSdk.configLanguage("language", localLang.toLowerCase());
        Logger.info("updateFromServer localLanguage=%s", localLang.toLowerCase());

        // 更新 call Waiting
        syncCallWaiting();

        SettingsManager.getInstance().sync();

        SettingsManager.getInstance().syncState();

        ConferenceManager.getInstance().syncSettings();

        ConferenceManager.getInstance().syncConferences();
    }

    /**
     * After a reconnect: the user's presence (online status) as the PBX has it now.
     */
    public void updateOnlineStatus() {
        PresenceManager.getInstance().refreshPresence();
    }

    /**
     * After a reconnect: the contacts are synced when they were not yet or the last sync failed,
     * and dropped when the PBX no longer allows them.
     */
    public void syncContacts() {
        SettingsManager.getInstance().syncState();
    }

    /**
     * After a reconnect: everything the app keeps from the PBX is synced again.
     */
    public void startServices(Context context) {
        // Runs updateFromServer unchanged, including its sleep check.
        updateFromServer(context);
    }

    /**
     * 更改sncode，同时重命名数据库和头像目录
     */
    public void onSnChanged(String oldsn, String sn) {
        Logger.info("updateHotStandby oldSn=%s,newSn=%s", oldsn, sn);
        // Nothing happens when the old SN is empty or equals the new one; otherwise the new SN is
        // committed, then the database file and photo folder are renamed.
        if (!TextUtils.isEmpty(oldsn) && !oldsn.equals(sn)) {
            SpUtils.commitString(App.getInstance().getAppContext(), "sncode", sn);

            if (AppDatabase.getInstance().getDatabase() != null) {
                String dbPath = AppDatabase.getInstance().getDatabase()
                        .getPath();
                Logger.info("dbPath:%s", dbPath);
                // The database is closed before its file is renamed; replace changes every
                // occurrence of the old SN in the path, so an SN present in both a folder and the
                // file name is replaced in both.
                AppDatabase.getInstance().closeDb();
                String newDbPath = dbPath.replace(oldsn, sn);
                // 重命名数据库
                File oldFile = new File(dbPath);
                File newFile = new File(newDbPath);
                oldFile.renameTo(newFile);
            }

            String oldImgPath = ErrorReporter.getRootDir()
                    + "/photo" + File.separator + oldsn + File.separator;
            // Photos live in a per-SN folder under photo, renamed only if the old folder exists.
            if (new File(oldImgPath).exists()) {
                String newImgPath = ErrorReporter.getRootDir()
                        + "/photo" + File.separator + sn + File.separator;
                File oldFile = new File(oldImgPath);
                File newFile = new File(newImgPath);
                oldFile.renameTo(newFile);
            }
        }
    }

    public void syncImInfo() {
        LoginResultModel loginResultModel = getLoginResultModel();

        // isSupportedServer guarantees a model in this branch. An empty IM app key refreshes
        // presence instead, and a set key fetches fresh IM credentials.
        if (isSupportedServer() && (ImCache.isShowIm())) {
            if (TextUtils.isEmpty(loginResultModel.getImAppkey())) {
                PresenceManager.getInstance().refreshPresence();
            } else {
                fetchImInfo(loginResultModel);
            }
        } else {
            String imInfoBlock = AppSdk.getImInfoBlock();
            ImInfoModel imInfoModel = null;
            // An empty block leaves imInfoModel null, and then nothing is copied or saved.
            if (!TextUtils.isEmpty(imInfoBlock))
                imInfoModel = JSON.parseObject(imInfoBlock, ImInfoModel.class);

            if (loginResultModel != null && imInfoModel != null) {
                loginResultModel.setImToken(imInfoModel.getImToken());
                loginResultModel.setImId(imInfoModel.getImId());
                loginResultModel.setImAppkey(imInfoModel.getImAppkey());
                loginResultModel.setImType(imInfoModel.getImType());
                loginResultModel.setImStatus(imInfoModel.getImStatus());
                loginResultModel.setImRevokeTime(imInfoModel.getImRevokeTime());
                loginResultModel.setImFileSize(imInfoModel.getImfilesize());
                saveLoginResultModel(loginResultModel);

                // As in fetchImInfo, the IM info is stored encrypted under im_info after the
                // database save.
                SpUtils.putString("im_info", AppSdk.encrypt(JSON.toJSONString(imInfoModel)));
            }
        }
    }

    /**
     * 是否启用组织架构
     */
    public boolean isOrganizationEnabled() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel != null) {
            return "yes".equals(loginResultModel.getEnableOrganization());
        }
        return false;
    }

    public boolean isRecordEnabled() {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel == null) {
            return false;
        }
        // From API version 11, permission 3 decides; below it, anything but an explicit no for
        // viewRecord, null included, allows recordings.
        if (isApiVersion11OrLater()) {
            // 录音
            return PermissionManager.getInstance().hasPermission(3);
        } else {
            return !"no".equals(loginResultModel.getViewRecord());
        }
    }

    /**
     * A P-Series PBX removes a recording by its id (the record menu's "clear" item).
     */
    public boolean canClearRecord() {
        return isRecordEnabled() && isSupportedServer();
    }

    /**
     * Other PBXs that call more than 6 parties delete a recording by its file path.
     */
    public boolean canDeleteRecord() {
        return isRecordEnabled() && !isSupportedServer() && isMultiCallAbove6();
    }

    public void updateSipConfig(String passwd, String port, String mappingIp, String mappingPort, String username, int protocol, int enableSRTP) {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel != null) {
            // Only non-LCS logins change the register port and transport. The register port is the
            // local port when the mapping address equals the active account's local IP, ignoring
            // case, and the mapping port otherwise: matching addresses with port 5060 and mapping
            // port 6000 store 5060.
            if (!"yes".equals(loginResultModel.getLcsLogin())) {
                // 非LCS登录时设置注册端口和传输协议
                loginResultModel.setRegisterPort(mappingIp.equalsIgnoreCase(AccountManager.getInstance().getActiveAccount().getLocalIP()) ? port : mappingPort);
                // Numeric values are stored as strings, so protocol 1 becomes "1".
                loginResultModel.setTransport("" + protocol);
            }
            loginResultModel.setSipport(port);
            loginResultModel.setSippasswd(passwd);
            loginResultModel.setSipAddress(mappingIp);
            loginResultModel.setSipmappingport(mappingPort);
            loginResultModel.setRegistername(username);
            loginResultModel.setStrp("" + enableSRTP);
            // Saving also replaces the cache and updates the login mode through
            // saveLoginResultModel.
            saveLoginResultModel(loginResultModel);
        }
    }
}
