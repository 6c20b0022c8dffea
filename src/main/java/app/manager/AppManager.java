/*
 * Keeps a process-wide list of soft references to live activities so that screens can be finished
 * in bulk, and resolves phone numbers to extension, phone-contact, company-contact or
 * external-number models. It also turns those models into JSON picture descriptors and display
 * names, and sets up push registration. Push tokens flow from a provider callback into an async
 * save that writes shared preferences, and later checks read them back. Data loads and token saves
 * run through TaskPoolManager; each task calls removeDataSyncTask when it ends, whether it
 * succeeds or fails. Logout cleanup is split between releaseResources for in-memory caches and
 * clearPreferences for stored keys.
 */
package app.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.PhotoModel;

import app.call.ConferenceManager;
import app.call.ConversationManager;
import app.call.CallManager;
import app.call.LogoutManager;
import app.call.MobileContactManager;
import app.call.WakeController;
import app.call.RouteManager;
import app.call.LinkedIdManager;
import app.call.LoginManager;
import app.call.SettingConfManager;

import app.extension.sync.ExtensionManager;
import app.extension.sync.ExtensionStatusManager;

import app.brand.RegionBrandInfo;

import app.conference.ContactEntry;

import app.calllog.CallLogManager;

import calllog.online.CdrOnlineManager;

import app.task.TaskPoolManager;

import app.push.PushProvider;
import app.push.PushModeHandler;

import settings.SettingsManager;

import events.LogoutTipEvent;

import database.AppDatabase;

import log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
    /**
     * Created lazily by getActivities. The finish methods read the field directly, so while it is
     * still null they have nothing to finish. Entries are soft references, so any of them may
     * return null once its activity has been collected, and every loop checks for that.
     */
    private static List<SoftReference<Activity>> activities = null;

    /**
     * 添加Activity到堆栈
     */
    public static void addActivity(Activity activity) {
        getActivities().add(new SoftReference<Activity>(activity));
    }

    /**
     * 从堆栈中移除Activity引用
     */
    public static void removeActivityRef(Activity activity) {
        // Only one entry is removed per call. Matching is by simple class name, so if several
        // instances of the same activity class are tracked, the loop keeps the last match and
        // removes just that one.
        SoftReference<Activity> ref = null;

        for (SoftReference<Activity> entry : getActivities()) {
            Activity current = entry.get();

            if (current != null && current.getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                ref = entry;
            }
        }

        if (ref != null) {
            getActivities().remove(ref);
        }
    }

    /**
     * The App ANR flag is raised for the whole loop and lowered afterwards. Only entries that were
     * actually finished are collected and removed. Entries that were already collected or
     * destroyed, and the excepted class, stay in the list. The comparison uses the fully qualified
     * class name.
     */
    public synchronized static void finishAllExcept(String clsName) {
        if (CollectionUtils.isNotEmpty(activities)) {

            App.getInstance().setAnrReported(true);

            // Removal is deferred to a separate list because removing from activities while
            // iterating it would throw ConcurrentModificationException.
            List<SoftReference<Activity>> toRemove = new ArrayList<>();
            for (SoftReference<Activity> ref : activities) {
                if (ref.get() != null && !ref.get().isDestroyed() && !ref.get().getClass().getName().equals(clsName)) {
                    ref.get().finish();
                    toRemove.add(ref);
                }
            }

            activities.removeAll(toRemove);

            App.getInstance().setAnrReported(false);
        }
    }

    /**
     * 结束除了LoginActivity以外的所有Activity
     */
    public static void finishAllExceptLogin() {
        finishAllExcept(LoginActivity.class.getName());
    }

    /**
     * 结束除了MainActivity以外的所有Activity
     */
    public static void finishAllExceptMain() {
        finishAllExcept(MainActivity.class.getName());
    }

    /**
     * 结束除了AccountManagerActivity以外的所有Activity
     */
    public static void finishAllExceptAccountManager() {
        finishAllExcept(AccountManagerActivity.class.getName());
    }

    /**
     * 结束除了MainActivity和P2PImActivity以外的所有Activity
     */
    public synchronized static void finishAllExceptMainAndChat() {
        // Works like finishAllExcept, but two fully qualified class names survive instead of one,
        // so an open chat stays above the main screen.
        if (CollectionUtils.isNotEmpty(activities)) {
            List<SoftReference<Activity>> toRemove = new ArrayList<>();

            App.getInstance().setAnrReported(true);

            for (SoftReference<Activity> ref : activities) {
                if (ref.get() != null && !ref.get().isDestroyed()
                        && !ref.get().getClass().getName().equals(MainActivity.class.getName())
                        && !ref.get().getClass().getName().equals(P2PImActivity.class.getName())) {
                    ref.get().finish();
                    toRemove.add(ref);
                }
            }

            activities.removeAll(toRemove);

            App.getInstance().setAnrReported(false);
        }
    }

    /**
     * 退出应用程序
     */
    public static void exitApp() {
        // Order matters: activities are finished and the SIP stack is torn down before the process
        // is killed.
        finishAll();
        AppSdk3.destoryPjsuaSip();
        android.os.Process.killProcess(android.os.Process.myPid());
        //参数 status int  status - 退出状态码。非零状态码代表异常退出。
        System.exit(0);
    }

    /**
     * 遍历所有Activity并finish
     */
    public synchronized static void finishAll() {
        // Unlike finishAllExcept, this empties the whole list, including references that are
        // already cleared or destroyed. Afterwards the list is empty but not null.
        if (CollectionUtils.isNotEmpty(activities)) {
            App.getInstance().setAnrReported(true);

            for (SoftReference<Activity> ref : activities) {
                if (ref.get() != null && !ref.get().isDestroyed()) {
                    ref.get().finish();
                }
            }

            activities.clear();

            App.getInstance().setAnrReported(false);
        }
    }

    /**
     * Despite the parameter name, the comparison is against getName, so callers must pass the
     * fully qualified class name. It returns the first live, undestroyed match, or null.
     */
    public static Activity findActivity(String simpleClsName) {
        if (CollectionUtils.isNotEmpty(getActivities()) && !TextUtils.isEmpty(simpleClsName)) {
            for (SoftReference<Activity> ref : getActivities()) {
                if (ref.get() != null && !ref.get().isDestroyed() && ref.get().getClass().getName().equals(simpleClsName)) {
                    return ref.get();
                }
            }
        }

        return null;
    }

    public static boolean isActivityGone(Activity activity) {
        // A null activity counts as gone, so callers can pass a possibly collected reference
        // straight in.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static List<SoftReference<Activity>> getActivities() {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        return activities;
    }

    /**
     * Accepts any of the four contact models or null. For example, the result of searchContact
     * goes through buildPhotoModel and is serialized with fastjson.
     */
    public static String photoJson(Object obj) {
        return JSON.toJSONString(buildPhotoModel(obj));
    }

    public static String photoJsonByNumber(String number) {
        // An empty number makes searchContact return null, which buildPhotoModel turns into the
        // default picture with an empty name.
        return JSON.toJSONString(buildPhotoModel(searchContact(number)));
    }

    public static String photoJsonBlur(Object obj) {
        PhotoModel photoModel = buildPhotoModel(obj);
        photoModel.setBlur(true);

        return JSON.toJSONString(photoModel);
    }

    public static String externalPhotoJson(ExternalModel externalModel) {
        // Always uses the default upload picture. The number, not a name, is passed as the label.
        return JSON.toJSONString(new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), "", false, externalModel.getNumber()));
    }

    public static String extensionPhotoJson(ExtensionModel extensionModel) {
        if (extensionModel == null) {
            return JSON.toJSONString(new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), "", false, ""));
        } else {
            return JSON.toJSONString(new PhotoModel(extensionModel.getPhotoPath(), extensionModel.getOssphotoaddr(), false, extensionModel.getName()));
        }
    }

    public static String contactPhotoJson(ContactsModel contactsModel) {
        // A contacts type of 0 selects the company default image; any other value selects the
        // personal one.
        return JSON.toJSONString(new PhotoModel(ErrorReporter.getFilePath(contactsModel.getContactsType() == 0 ? "default_company_contacts.jpg" : "default_personal_contacts.jpg"), "", false, contactsModel.getDisplayName()));
    }

    public static String accountPhotoJson(AccountModel accountModel) {
        if (accountModel == null) {
            return JSON.toJSONString(new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), "", false, ""));
        } else {
            return JSON.toJSONString(new PhotoModel(accountModel.getPhotoUri(), "", false, accountModel.getUserName()));
        }
    }

    public static String mobileContactPhotoJson(MobileContactModel MobileContactModel) {
        // Uses the ordinary picture URI. The HD variant below differs only in calling
        // getPhotoHDUri.
        return JSON.toJSONString(new PhotoModel(MobileContactModel.getPhotoUri(), "", false, MobileContactModel.getName()));
    }

    public static String mobileContactHdPhotoJson(MobileContactModel MobileContactModel) {
        return JSON.toJSONString(new PhotoModel(MobileContactModel.getPhotoHDUri(), "", false, MobileContactModel.getName()));
    }

    public static String getMultiCallPhotoJson() {
        // Uses a fixed group image with no label and blur switched on.
        PhotoModel photo = new PhotoModel(ErrorReporter.getFilePath("default_multi_call_contacts.jpg"), "", false, "");

        photo.setBlur(true);

        return JSON.toJSONString(photo);
    }

    public static void selectLastItem(List<AlphaListItem> data) {
        if (CollectionUtils.isNotEmpty(data)) {
            // Only the final element is flagged. Flags already set on earlier items are left
            // untouched, so callers rebuilding a list should start from fresh items.
            data.get(data.size() - 1).setLastItem(true);
        }
    }

    /**
     * 根据联系人类型（分机、手机联系人、普通联系人、外部号码）构建头像信息
     */
    private static PhotoModel buildPhotoModel(Object contact) {
        PhotoModel photoModel;
        if (contact instanceof ExtensionModel) {
            ExtensionModel oContact = (ExtensionModel) contact;

            // A caller-ID match means the number only partly matched this extension. The default
            // picture is shown, with the extension's name, rather than that extension's own photo.
            if (oContact.isCallerIdMatch() || oContact.getPhotoPath() == null) {
                photoModel = new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), "", false, oContact.getName());
            } else {
                photoModel = new PhotoModel(oContact.getPhotoPath(), oContact.getOssphotoaddr(), false, oContact.getName());
            }
        } else if (contact instanceof MobileContactModel) {
            MobileContactModel mobileContactModel = (MobileContactModel) contact;

            photoModel = new PhotoModel(mobileContactModel.getPhotoUri(), "", false, mobileContactModel.getName());
        } else if (contact instanceof ContactsModel) {
            ContactsModel contactsModel = (ContactsModel) contact;

            photoModel = new PhotoModel(ErrorReporter.getFilePath(contactsModel.getContactsType() == 0 ? "default_company_contacts.jpg" : "default_personal_contacts.jpg"), "", false, contactsModel.getDisplayName());
        } else {
            // Falls through for ExternalModel and for null. Since casting null succeeds, a null
            // contact yields the default picture with an empty name. Any other type would throw
            // ClassCastException, so callers must pass one of the four models.
            ExternalModel externalModel = (ExternalModel) contact;

            String name;
            if (externalModel != null) {
                // An external number without a name is labelled with its number, for example 0123
                // with an empty name shows "0123".
                name = TextUtils.isEmpty(externalModel.getName()) ? externalModel.getNumber() : externalModel.getName();
            } else {
                name = "";
            }

            photoModel = new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), "", false, name);
        }
        return photoModel;
    }

    public static boolean hasCallRecord(String number) {
        // Compares the raw string with Objects.equals and does no formatting, so "+1 555" and
        // "1555" do not match.
        return CallLogManager.getInstance().getCallLogs().stream().anyMatch(log -> Objects.equals(log.getNumber(), number));
    }

    /**
     * @return ExternalModel、ContactsModel、MobileContactModel、ExtensionModel
     */
    public static Object searchContact(String number) {
        return searchContactModel(number, false);
    }

    /**
     * @return ExternalModel、ContactsModel、MobileContactModel、ExtensionModel
     */
    private static Object searchContactModel(String number, boolean isRealtime) {
        // Returns null only for an empty input or an input that formats to empty. Every other
        // number resolves to some model, ending with ExternalModel.
        if (TextUtils.isEmpty(number)) return null;

        // Normalizes before any lookup so that every source below is searched with the same form
        // of the number. Whether multi-call is supported affects the formatting.
        number = ColorTextUtils.formatNumber(number, LoginManager.getInstance().isMultiCallSupported());

        if (TextUtils.isEmpty(number)) {
            return null;
        }

        ExtensionModel oContact = null;

        //找分机，精准匹配
        if (Objects.equals(number, ExtensionManager.getInstance().getLoginExtensionNumber())) {
            // The logged-in user's own extension is returned directly, with its caller-ID flag
            // left as it is.
            return ExtensionManager.getInstance().getLoginExtension();
        } else {
            oContact = ExtensionManager.getInstance().findByNumber(number);
            // findByNumber may return an extension whose numbers do not actually contain this one.
            // In that case oContact stays non-null, the caller-ID step below is skipped, and the
            // search continues with phone contacts.
            if (oContact != null && oContact.containsNumber(number)) {
                oContact.setCallerIdMatch(false);

                return oContact;
            }
        }


        //找分机，部分匹配
        if (oContact == null) {
            oContact = ExtensionManager.getInstance().findByCallerIdNumber(number);
            if (oContact != null) {
                // The flag is stored on the shared extension object and later read by
                // buildPhotoModel to choose the default picture.
                oContact.setCallerIdMatch(true);

                return oContact;
            }
        }

        //找手机联系人
        List<MobileContactModel> list = MobileContactManager.getInstance().getContacts();
        if (CollectionUtils.isNotEmpty(list)) {
            // Linear scan in list order; the first phone contact whose numbers contain the input
            // wins.
            for (int i = 0, len = list.size(); i < len; i++) {
                MobileContactModel data = list.get(i);

                if (data != null && data.containsNumber(number)) {
                    return data;
                }
            }
        }

        //找普通联系人
        if (SettingsManager.getInstance().isContactsEnabled()) {

            String searchNumber = number;
            // When multi-call is unsupported, a literal star is wrapped as a character class for
            // the contact lookup. For example "*88" becomes "[*]88". With multi-call support the
            // number is passed unchanged.
            if (number.contains("*") && !LoginManager.getInstance().isMultiCallSupported()) {
                searchNumber = number.replace("*", "[*]");//将*转义为[*]
            }

            Logger.debug("ContactsManager searchNumber:%s, isRealtime:%b", searchNumber, isRealtime);
            // isRealtime is passed through to SettingsManager; searchContact always passes false.
            ContactsModel contactsModel = SettingsManager.getInstance().findContactByNumber(searchNumber, isRealtime);

            if (contactsModel != null) {
                return contactsModel;
            }
        }

        // The fallback wraps the formatted number, not the caller's original string.
        return new ExternalModel(number);
    }

    /**
     * 仅返回搜索结果的姓名
     */
    public static String getDisplayNameByNumber(String number) {
        Object result = searchContact(number);

        return getDisplayName(result);
    }

    /**
     * 仅返回搜索结果的姓名
     */
    public static String getDisplayNameByNumberRealtime(String number, boolean isRealtime) {
        Object result = searchContactModel(number, isRealtime);

        return getDisplayName(result);
    }

    /**
     * Empty names become null rather than "", so callers can test for null alone. An external
     * result yields its number, and a null result yields null.
     */
    public static String getDisplayName(Object result) {
        String displayName;

        if (result instanceof ExtensionModel) {
            ExtensionModel model = (ExtensionModel) result;
            displayName = TextUtils.isEmpty(model.getName()) ? null : model.getName();
        } else if (result instanceof MobileContactModel) {
            MobileContactModel model = (MobileContactModel) result;
            displayName = TextUtils.isEmpty(model.getName()) ? null : model.getName();
        } else if (result instanceof ContactsModel) {
            ContactsModel model = (ContactsModel) result;
            displayName = TextUtils.isEmpty(model.getDisplayName()) ? null : model.getDisplayName();
        } else {
            ExternalModel model = (ExternalModel) result;
            displayName = model != null ? model.getNumber() : null;
        }

        return displayName;
    }

    public static ExtensionModel findExtensionByNumber(String number) {
        // Unlike searchContactModel, there is no containsNumber check and no caller-ID fallback.
        // Whatever findByNumber returns, possibly null, is passed back.
        if (TextUtils.isEmpty(number)) return null;

        String searchNumber = ColorTextUtils.formatNumber(number, LoginManager.getInstance().isMultiCallSupported());
        if (TextUtils.isEmpty(searchNumber)) return null;

        //查找分机：精确匹配
        if (Objects.equals(searchNumber, ExtensionManager.getInstance().getLoginExtensionNumber())) {
            return ExtensionManager.getInstance().getLoginExtension();
        } else {
            return ExtensionManager.getInstance().findByNumber(searchNumber);
        }
    }

    public static ContactEntry getContactInfo(String number, boolean isRealtime) {
        Object result = searchContactModel(number, isRealtime);

        // The name defaults to the raw input number. It is replaced only when the matched model
        // has a non-empty name. The company is filled only for ContactsModel results.
        String name = number;
        String company = null;

        if (result instanceof ExtensionModel) {
            ExtensionModel model = (ExtensionModel) result;
            name = TextUtils.isEmpty(model.getName()) ? name : model.getName();
        } else if (result instanceof MobileContactModel) {
            MobileContactModel model = (MobileContactModel) result;
            name = TextUtils.isEmpty(model.getName()) ? name : model.getName();
        } else if (result instanceof ContactsModel) {
            ContactsModel model = (ContactsModel) result;
            name = TextUtils.isEmpty(model.getDisplayName()) ? name : model.getDisplayName();
            company = model.getCompany();
        }

        ContactEntry contactEntry = new ContactEntry();
        // The found model is kept as data. The company value goes to setName and the resolved name
        // goes to setNumber.
        contactEntry.setData(result);
        contactEntry.setName(company);
        contactEntry.setNumber(name);

        return contactEntry;
    }

    @NonNull
    public static void initPush() {
        Context context = App.getInstance().getAppContext();

        //app是否有对推送的依赖
        boolean isGooglePush;
        //登录结果中是否开启了Firebase推送
        boolean isServiceAble;
        //此处是设备是否支持google的推送
        boolean isSupportGooglePush;

        // Firebase is treated as enabled only when the login result's firebase field is exactly
        // "1". Before login, the result is null and this is false.
        isServiceAble = isFirebasePushEnabled();
        isSupportGooglePush = PushModeHandler.isSupportGooglePush(App.getInstance().getAppContext(), isServiceAble, RegionBrandInfo.isChina());

        // By Java precedence this reads as (isServiceAble && isSupportGooglePush) ||
        // !isPrivateCloudOnly.
        isGooglePush = isServiceAble && isSupportGooglePush || !RegionBrandInfo.isPrivateCloudOnly();

        Logger.info("isGooglePush==" + isGooglePush + "  isServiceAble==" + isServiceAble + "  isSupportGooglePush==" + isSupportGooglePush);

        String mode = PushModeHandler.getPushMode(context, isServiceAble, isSupportGooglePush);

        Logger.info("pushMode==" + mode);

        // An empty mode means no provider is registered at all, so no token callback will ever
        // arrive.
        if (TextUtils.isEmpty(mode)) {
            Logger.info("pushMode is empty");

            return;
        }

        PushProvider provider = PushModeHandler.getPushProvider(context, mode);

        // The provider reports tokens through saveTokenAsync, which persists them under
        // sp_push_mode and sp_push_token.
        provider.setTokenListener(mode, AppManager::saveTokenAsync);
        provider.register(context);
    }

    public static boolean isFirebasePushEnabled() {
        LoginResultModel login = LoginManager.getInstance().getLoginResultModel();

        return login != null && Objects.equals(login.getFirebase(), "1");
    }

    public static boolean isPassThroughNotify() {
        String token = SpUtils.getString("sp_push_token", "");
        String mode = SpUtils.getString("sp_push_mode", "");

        // Without a stored token, the answer is false whatever mode is saved. With a token, only
        // the huawei, firebase and honor modes count as pass-through.
        if (TextUtils.isEmpty(token)) return false;

        boolean isNotify = false;
        if ("huawei".equals(mode) || "firebase".equals(mode) || "honor".equals(mode)) {
            isNotify = true;

        }

        Logger.info("isPassThroughNotify:%b", isNotify);

        return isNotify;
    }

    public static boolean isBackgroundNotifyAllowed() {
        // True on Huawei or Honor devices from Android 8.0 (API 26), and on any device from
        // Android 10 (API 29).
        return (PushModeHandler.isHuaweiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                || (PushModeHandler.isHonorDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ;
    }

    public static void startEventListener(Context context) {
        // Starts the native event listener, then the idle timer, then the executors that later
        // tasks such as cacheMainDataAsync and saveTokenAsync submit to.
        Logger.info("startEventListener id==============%d", AppSdk.startEventListener(context));

        WakeController.getInstance().startIdleTimer();

        TaskPoolManager.getInstance().initExecutors();
    }

    public static void cacheLogin(Context context) {
        int networkType = NetworkUtils2.getNetworkType(context);

        // The native cache login is used only while offline. The network type is read first and
        // passed along.
        if (!NetworkUtils.isConnected()) {
            AppSdk.cacheLogin(networkType);
            Logger.info("cacheLogin");
        }
    }

    public static boolean checkConnected(Activity activity) {
        // Returns false with the same toast in both failure cases. When offline it falls back to
        // cacheLogin. When online but not SIP-registered it asks the native layer to register, and
        // the caller must retry later.
        if (!NetworkUtils.isConnected()) {
            cacheLogin(activity);

            ToastUtils.show(R.string.connectiontip_connect_fail);
            return false;
        }

        if (!NetworkUtils.isRegistered()) {
            AppSdk.registerSipHandler();

            ToastUtils.show(R.string.connectiontip_connect_fail);
            return false;
        }

        return true;
    }

    public static void cacheMainDataAsync(Context context) {
        // Runs cacheMainData on the data-sync pool. Nothing waits on the FutureTask, so failures
        // surface only through the catch block inside cacheMainData.
        FutureTask<Void> cacheMainData = new FutureTask<>(() -> cacheMainData(context));

        TaskPoolManager.getInstance().submitDataSync(cacheMainData);
    }

    private static Void cacheMainData(Context context) throws Exception {
        try {
            long ts = System.currentTimeMillis();

            // These calls are made only for their side effects, to warm each manager's cache. The
            // return values are discarded, and the order fixes which load runs first.
            MobileContactManager.getInstance().getContacts();
            LinkedIdManager.getInstance().getCachedList();
            ExtensionManager.getInstance().getLoginExtension();
            RouteManager.getInstance().loadRoutes();
            ConferenceManager.getInstance().load(context);

            Logger.debug("cacheMainData耗时:%d", System.currentTimeMillis() - ts);
        } catch (Exception e) {
            // A failure while logged out sends the user to the login screen, using the sticky
            // logout event's message if there is one. It then finishes every other activity. The
            // error is reported either way.
            if (!LoginManager.getInstance().isLoggedIn()) {
                //跳登录页
                LogoutTipEvent ev = EventBus.getDefault().getStickyEvent(LogoutTipEvent.class);
                String msg = ev != null ? ev.getMessage() : null;
                LogoutManager.getInstance().openLoginScreen(context, msg);
                finishAllExceptLogin();
            }

            ErrorReporter.report(e, "cacheMainData");
        } finally {
            // Runs on success and failure alike, so the pool's record of this task is always
            // cleared.
            TaskPoolManager.getInstance().removeDataSyncTask();
        }

        return null;
    }

    private static void saveTokenAsync(String mode, String token) {
        // Empty tokens are ignored. A token that arrives while no network is available is dropped
        // rather than queued.
        if (!TextUtils.isEmpty(token)) {
            if (NetworkUtils.isNetworkAvailable()) {
                FutureTask<Void> task = new FutureTask<>(() -> saveToken(mode, token));

                TaskPoolManager.getInstance().submitDataSync(task);
            }
        }
    }

    private static Void saveToken(String mode, String token) throws Exception {
        try {
            // Mode and token are written before applyPushInfo, so isPassThroughNotify sees the new
            // values even if applyPushInfo throws.
            SpUtils.putString("sp_push_mode", mode);
            SpUtils.putString("sp_push_token", token);

            App.getInstance().applyPushInfo(mode, token, true);
        } catch (Exception e) {
            ErrorReporter.report(e, "setToken");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }

        return null;
    }

    public static void releaseResources() {
        // Marking the extension manager as unloaded before clearing it makes the next access load
        // it again.
        ExtensionManager.getInstance().setLoaded(false);
        ExtensionManager.getInstance().clear();
        ExtensionStatusManager.getInstance().clearObservedIds();
        MobileContactManager.getInstance().clearCache();
        CallLogManager.getInstance().clearAll();
        CdrOnlineManager.getInstance().resetUnread();
        ConferenceManager.getInstance().clear();
        LinkedIdManager.getInstance().clearCache();
        SettingsManager.getInstance().clear();
        SettingConfManager.getInstance().resetRingTimeout();
        CallManager.getInstance().clearCallState();
        ConversationManager.getInstance().reset();
    }

    public static void clearPreferences() {
        // Removes the push mode and token that saveToken wrote, so isPassThroughNotify returns
        // false afterwards. It also removes the last dialed number read by getLastCallOutNumber.
        SpUtils.remove("last_call_out_number");
        SpUtils.remove("sp_push_mode");
        SpUtils.remove("sp_push_token");
        SpUtils.remove("push_switch");
        SpUtils.remove("voicemailUnreadcount");
    }

    public static String getLastCallOutNumber(Context context) {
        // Returns null when no number has been stored or after clearPreferences has run.
        return SpUtils.getContextString(context, "last_call_out_number", null);
    }
}
