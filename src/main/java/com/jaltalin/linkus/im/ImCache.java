package com.jaltalin.linkus.im;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ImInfoModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import app.call.LoginManager;
import app.extension.sync.ExtensionManager;
import log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import events.ImLoginResultEvent;
import events.ImStatusChangedEvent;

/**
 * The IM (team chat) side of the logged-in user: its IM account and token from the PBX
 * (ImInfoModel, kept encrypted in the "im_info" preference), whether the PBX has IM on, the login
 * to the IM SDK, and the lookup of the PBX extension behind an IM account.
 * <p>
 * The PBX's IM status: {@link #IM_STATUS_ENABLE} IM is on; {@link #IM_STATUS_STOP} IM is shown but
 * stopped (the chats can be read, nothing can be sent or changed); anything else ("disable", empty)
 * means no IM.
 */
public final class ImCache {

    public static final String IM_STATUS_ENABLE = "enable";
    public static final String IM_STATUS_STOP = "stop";

    /** Preference holding the encrypted JSON of the ImInfoModel. */
    private static final String PREF_IM_INFO = "im_info";
    /** A failed IM login is tried again this many times, RETRY_DELAY_MS apart. */
    private static final int MAX_LOGIN_RETRY = 3;
    private static final long RETRY_DELAY_MS = 3000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static Context context;
    /** The IM account in use, set from the IM info; null when there is none. */
    private static volatile String account;
    /** The IM info read from the preference, or null until read. */
    private static volatile ImInfoModel imInfoModel;
    /** The locale IM texts were last set up for. */
    private static volatile Locale locale;

    private ImCache() {
    }

    public static void setContext() {
        context = App.getInstance().getAppContext();
    }

    /** The context IM texts are read from: the app's, in the language set by updateLocale. */
    public static Context getContext() {
        if (context == null) {
            setContext();
        }
        return context;
    }

    public static void setAccount(String imAccount) {
        account = imAccount;
    }

    /** The IM account of the user: the one set, else the id of the stored IM info. */
    public static String getAccount() {
        if (!TextUtils.isEmpty(account)) {
            return account;
        }
        ImInfoModel info = getImInfoModel();
        return info == null ? null : info.getImId();
    }

    // ---- IM info ----

    /** The stored IM info of the user, or null when the PBX gave none (or it cannot be read). */
    public static ImInfoModel getImInfoModel() {
        ImInfoModel info = imInfoModel;
        if (info != null) {
            return info;
        }
        synchronized (ImCache.class) {
            if (imInfoModel == null) {
                imInfoModel = readImInfo();
            }
            return imInfoModel;
        }
    }

    private static ImInfoModel readImInfo() {
        String encrypted = SpUtils.getString(PREF_IM_INFO, "");
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            String json = AppSdk.decrypt(encrypted.getBytes(StandardCharsets.UTF_8));
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return JSON.parseObject(json, ImInfoModel.class);
        } catch (Exception e) {
            Logger.error(e, "ImCache read im_info");
            return null;
        }
    }

    private static synchronized void saveImInfo(ImInfoModel info) {
        imInfoModel = info;
        SpUtils.putString(PREF_IM_INFO, AppSdk.encrypt(JSON.toJSONString(info)));
    }

    /**
     * Takes the IM fields of a login result into the stored IM info. A field the result leaves
     * empty keeps its stored value, so a result that only tells the IM status keeps the account.
     */
    public static void updateImInfoModel(LoginResultModel model) {
        if (model == null) {
            return;
        }
        ImInfoModel old = getImInfoModel();
        ImInfoModel info = new ImInfoModel();
        info.setImId(pick(model.getImId(), old == null ? null : old.getImId()));
        info.setImToken(pick(model.getImToken(), old == null ? null : old.getImToken()));
        info.setImAppkey(pick(model.getImAppkey(), old == null ? null : old.getImAppkey()));
        info.setImType(pick(model.getImType(), old == null ? null : old.getImType()));
        info.setImStatus(pick(model.getImStatus(), old == null ? null : old.getImStatus()));
        info.setImRevokeTime(pick(model.getImRevokeTime(), old == null ? null : old.getImRevokeTime()));
        info.setImfilesize(pick(model.getImFileSize(), old == null ? null : old.getImfilesize()));
        saveImInfo(info);
        if (!TextUtils.isEmpty(info.getImId())) {
            account = info.getImId();
        }
        Logger.info("ImCache updateImInfoModel imId=%s imStatus=%s", info.getImId(), info.getImStatus());
    }

    private static String pick(String value, String oldValue) {
        return TextUtils.isEmpty(value) ? oldValue : value;
    }

    /**
     * The PBX changed its IM status: the stored IM info takes the new one and the screens are told
     * (sticky ImStatusChangedEvent). Nothing happens when the status is the same.
     */
    public static void synchronizeImInfo(String oldStatus, String newStatus) {
        if (Objects.equals(oldStatus, newStatus)) {
            return;
        }
        Logger.info("ImCache synchronizeImInfo %s -> %s", oldStatus, newStatus);
        ImInfoModel info = getImInfoModel();
        if (info != null && !Objects.equals(info.getImStatus(), newStatus)) {
            info.setImStatus(newStatus);
            saveImInfo(info);
        }
        EventBus.getDefault().postSticky(new ImStatusChangedEvent());
    }

    // ---- IM status ----

    /** Whether a PBX IM status means IM is shown (on, or on but stopped). */
    public static boolean isShowIm(String imStatus) {
        return IM_STATUS_ENABLE.equals(imStatus) || IM_STATUS_STOP.equals(imStatus);
    }

    /** Whether IM is shown for the stored IM info. */
    public static boolean isShowIm() {
        ImInfoModel info = getImInfoModel();
        return info != null && isShowIm(info.getImStatus());
    }

    /**
     * Whether IM is to be started at all: the user is logged in to the PBX, the PBX has IM shown
     * and the stored IM info has an IM account.
     */
    public static boolean isShowImMulti() {
        ImInfoModel info = getImInfoModel();
        return info != null && isShowIm(info.getImStatus()) && !TextUtils.isEmpty(info.getImId())
                && LoginManager.getInstance().isLoggedIn();
    }

    /** Whether the PBX stopped chatting (a PBX without IM has no chat to stop). */
    public static boolean isImStop() {
        ImInfoModel info = getImInfoModel();
        return info != null && IM_STATUS_STOP.equals(info.getImStatus());
    }

    // ---- login ----

    /** The account and token to log in to IM with, or null when IM is not to be started. */
    public static LoginInfo getLoginInfo() {
        if (!isShowImMulti()) {
            return null;
        }
        ImInfoModel info = getImInfoModel();
        return new LoginInfo(info.getImId(), info.getImToken());
    }

    /**
     * Logs the user's IM account in to the IM SDK. On success the screens are told
     * (ImLoginResultEvent); a failure is tried again up to MAX_LOGIN_RETRY times. retryCount is
     * the number of tries already made (0 for a first login).
     */
    public static void loginIm(final int retryCount) {
        final LoginInfo loginInfo = getLoginInfo();
        if (loginInfo == null) {
            Logger.info("ImCache loginIm skipped: no IM");
            return;
        }
        account = loginInfo.getAccount();
        Logger.info("ImCache loginIm account=%s retry=%d", loginInfo.getAccount(), retryCount);
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                Logger.info("ImCache loginIm success account=%s", param.getAccount());
                account = param.getAccount();
                EventBus.getDefault().post(new ImLoginResultEvent());
            }

            @Override
            public void onFailed(int code) {
                Logger.info("ImCache loginIm failed code=%d", code);
                // A bad account or token does not get better by trying again.
                if (code != ResponseCode.RES_EPARAM && code != ResponseCode.RES_EUNAUTHORIZED) {
                    retry(retryCount);
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger.error(exception, "ImCache loginIm");
                retry(retryCount);
            }
        });
    }

    private static void retry(int retryCount) {
        if (retryCount < MAX_LOGIN_RETRY) {
            handler.postDelayed(() -> loginIm(retryCount + 1), RETRY_DELAY_MS);
        }
    }

    /**
     * Logs the IM account out of the IM SDK and forgets the account and the IM info read so far
     * (the stored IM info is kept; it is read again when next needed).
     */
    public static void logoutIm() {
        Logger.info("ImCache logoutIm account=%s", account);
        handler.removeCallbacksAndMessages(null);
        NimUIKit.logout();
        synchronized (ImCache.class) {
            account = null;
            imInfoModel = null;
        }
    }

    /**
     * Sets the IM texts up for the device's current language: the context IM texts are read from
     * follows the current locale from now on.
     */
    public static void updateLocale() {
        Locale current = Locale.getDefault();
        Context base = getContext();
        if (base == null) {
            return;
        }
        if (!current.equals(locale)) {
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(current);
            context = base.createConfigurationContext(config);
            locale = current;
            Logger.info("ImCache updateLocale %s", current);
        }
    }

    // ---- extensions behind IM accounts ----

    /** The PBX extension whose IM account is imId, or null when there is none. */
    public static ExtensionModel getExtensionModelByImId(String imId) {
        if (TextUtils.isEmpty(imId)) {
            return null;
        }
        List<ExtensionModel> extensions = ExtensionManager.getInstance().getExtensionList(false);
        if (CollectionUtils.isNotEmpty(extensions)) {
            for (ExtensionModel extension : extensions) {
                if (imId.equals(extension.getImId())) {
                    return extension;
                }
            }
        }
        return null;
    }

    /**
     * The extension behind the other side of a one-to-one chat; an IM account that is no
     * extension of this PBX gives an external contact (no extension number, named by its account).
     */
    public static ExtensionModel getExtensionModelByP2P(String account) {
        ExtensionModel extension = getExtensionModelByImId(account);
        return extension != null ? extension : externalContact(account);
    }

    /**
     * The extension behind a member (e.g. the sender of a message) of a team chat; an IM account
     * that is no extension of this PBX gives an external contact.
     */
    public static ExtensionModel getExtensionModelByTeam(String account) {
        ExtensionModel extension = getExtensionModelByImId(account);
        return extension != null ? extension : externalContact(account);
    }

    private static ExtensionModel externalContact(String account) {
        ExtensionModel external = new ExtensionModel();
        external.setImId(account);
        external.setName(account == null ? "" : account);
        return external;
    }

    /** Whether the contact is no extension of this PBX (null, or without extension number). */
    public static boolean isExternal(ExtensionModel extensionModel) {
        return extensionModel == null || TextUtils.isEmpty(extensionModel.getExtension());
    }
}
