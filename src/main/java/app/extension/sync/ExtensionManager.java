package app.extension.sync;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaIndex;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.LoginResultModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.call.CommonVersionManager;
import app.call.FavoriteManager;
import app.call.LoginManager;
import app.call.LogoutManager;
import cloud.aioc.defaultdialer.R;
import contacts.PhoneBookManager;
import dao.ExtensionDao;
import database.AppDatabase;
import event.ExtensionChangeEvent;
import log.Logger;

/**
 * The PBX's extension directory: every extension with its details, call status and presence, kept
 * in the app's database (table "extension", one row per extension number) and answering lookups
 * by number, PBX id or message user, and for the logged-in user's own extension.
 * <p>
 * Extensions come from the PBX in one of two ways, chosen on each sync by what the PBX supports:
 * <ul>
 * <li>a PBX with large extension support: {@link ExtensionDetailSync}, which asks for what
 * changed since the stored version (commonJniOperateBlock 15), while {@link ExtensionStatusManager}
 * polls the status of the extensions on screen;</li>
 * <li>any other PBX: the full sync of this class. {@code AppSdk.firstGetAllExtStatusBlock()}
 * answers every extension's status, {@code {"data":[{"ext_num":"1001","status":0,
 * "presence_status":"available"},...]}}, which decides which extensions exist; then
 * {@code AppSdk.getAllExtDetailBlockByJson(version)} answers the details changed since the stored
 * version, {@code {"errcode":0,"version":N,"data":[extension,...]}} with an extension in the keys of
 * ExtensionModel (ext_num, ext_id, first_name, last_name, caller_id, photo, email_addr,
 * mobile_number, presence_information, ...). The details may also come in packages through
 * SdkEventImpl.doExtContactDataInfo, which saves them with {@link #saveExtensions(List, int)}.</li>
 * </ul>
 * Status and presence pushed by the PBX arrive through {@link #updateStatus(List)} and
 * {@link #updatePresenceId(String, String, String)}. Every change is announced with an
 * {@link ExtensionChangeEvent} (1 detail, 2 photo, 3 extension group, 4 status, 5 favorite).
 */
public class ExtensionManager extends ExtensionManagerBase {
    private static volatile ExtensionManager instance;

    /** The extensions were loaded for the current login; status pushes are taken only then. */
    private volatile boolean loaded;

    /**
     * The rows removed by the last clearExtensions, by number. A full reload re-creates the
     * extensions from their status first; with saveHistory their details are taken from here
     * until the details arrive again.
     */
    private final Map<String, ExtensionModel> history = new HashMap<>();

    /** Calls of the full sync since the last resetSyncCount; one retry at most. */
    private int tryCount = 0;

    public static ExtensionManager getInstance() {
        if (instance == null) {
            synchronized (ExtensionManager.class) {
                if (instance == null) {
                    instance = new ExtensionManager();
                }
            }
        }
        return instance;
    }

    private ExtensionDao dao() {
        return AppDatabase.getInstance().getDatabase().getExtensionDao();
    }

    /**
     * The sync the PBX of the current login takes: the incremental one with large extension
     * support, else this class's full sync.
     */
    private ExtensionSyncBase getSync() {
        if (LoginManager.getInstance().isLargeExtSupported()) {
            return ExtensionDetailSync.getInstance();
        }
        return this;
    }

    // ---------------------------------------------------------------- state

    /**
     * The extensions of the current login were loaded (from the database at login, or from the
     * PBX by a sync), so pushed status changes can be applied.
     */
    public boolean isReady() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Takes the stored extensions for the current login: their display names are built again in
     * the PBX's name format (which may have changed), and the lists are told to reload.
     */
    public synchronized void loadExtensions() {
        String format = LoginManager.getInstance().getNameDisplayFormat();
        List<ExtensionModel> changed = new ArrayList<>();
        for (ExtensionModel extension : dao().getAll()) {
            if (TextUtils.isEmpty(extension.getFirstName()) && TextUtils.isEmpty(extension.getLastName())) {
                continue;
            }
            String name = buildDisplayName(format, extension.getFirstName(), extension.getLastName());
            if (!Objects.equals(name, extension.getName())) {
                extension.setName(name);
                changed.add(extension);
            }
        }
        if (!changed.isEmpty()) {
            updateExtensions(changed);
        }
        loaded = true;
        Logger.info("ExtensionManager loadExtensions renamed=%d", changed.size());
        notifyChanged(1);
    }

    /**
     * Forgets the state of the login that ended (logout). The stored rows go with the database's
     * own clearing.
     */
    public synchronized void clear() {
        history.clear();
        tryCount = 0;
        ExtensionDetailSync.getInstance().resetSyncCount();
        ExtensionStatusManager.getInstance().clearObservedIds();
    }

    /**
     * Brings the directory up to date with the PBX: the extensions, and on a P-series PBX the
     * organizations or extension groups, the favorites and the phonebooks. Blocks; runs off the
     * main thread.
     */
    public void syncFromServer() {
        ExtensionSyncBase sync = getSync();
        sync.resetSyncCount();
        sync.syncExtensionDetail();
        loaded = true;
        if (LoginManager.getInstance().isSupportedServer()) {
            if (LoginManager.getInstance().isOrganizationEnabled()) {
                OrganizationManager.getInstance().refresh();
            } else {
                ExtGroupRepository.getInstance().refreshPermission();
            }
            FavoriteManager.getInstance().refresh();
            PhoneBookManager.getInstance().syncPhoneBooks();
        }
    }

    /**
     * The PBX says the extensions changed (or the app woke up): syncs them again.
     */
    public void refresh() {
        syncFromServer();
    }

    /**
     * Everything again from the start: the stored versions are dropped, so the next sync loads
     * the whole directory.
     */
    public void reloadAll() {
        Logger.info("ExtensionManager reloadAll");
        CommonVersionManager.getInstance().resetExtVersion();
        ExtensionSyncBase sync = getSync();
        sync.resetSyncCount();
        sync.syncExtensionDetail();
    }

    /**
     * A P-series PBX says extension details changed (jsonString names them); the changes are
     * fetched with the sync the PBX takes.
     */
    public void onExtContactsChange(String jsonString) {
        Logger.info("ExtensionManager onExtContactsChange %s", jsonString);
        ExtensionSyncBase sync = getSync();
        sync.resetSyncCount();
        sync.syncExtensionDetail();
    }

    // ---------------------------------------------------------------- full sync

    @Override
    public void syncExtensionDetail() {
        if (tryCount >= 2) {
            return;
        }
        tryCount++;

        String statusJson = null;
        String detailJson = null;
        try {
            statusJson = AppSdk.firstGetAllExtStatusBlock();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "ExtensionManager firstGetAllExtStatusBlock");
        }
        if (!TextUtils.isEmpty(statusJson)) {
            JSONObject statusObject = JSON.parseObject(statusJson);
            JSONArray data = statusObject.getJSONArray("data");
            if (data != null) {
                syncExtensionStatus(data.toJavaList(ExtensionStatusModel.class), true);
            }
        }

        int version = CommonVersionManager.getInstance().getExtVersion();
        try {
            detailJson = AppSdk.getAllExtDetailBlockByJson(version);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "ExtensionManager getAllExtDetailBlockByJson");
        }
        if (TextUtils.isEmpty(detailJson)) {
            // Nothing answered: the details come by event, or the call is tried once more.
            if (statusJson == null) {
                syncExtensionDetail();
            } else {
                notifyChanged(4);
            }
            return;
        }
        JSONObject detail = JSON.parseObject(detailJson);
        Integer errcode = detail.getInteger("errcode");
        if (errcode != null && errcode != 0) {
            Logger.info("ExtensionManager getAllExtDetailBlockByJson errcode=%d", errcode);
            return;
        }
        JSONArray data = detail.getJSONArray("data");
        List<ExtensionModel> extensions = data == null ? new ArrayList<>() : data.toJavaList(ExtensionModel.class);
        saveExtensions(extensions, detail.getIntValue("version"));
    }

    @Override
    public void resetSyncCount() {
        tryCount = 0;
    }

    // ---------------------------------------------------------------- the user's own extension

    /** The logged-in user's extension number, or null without a login. */
    public String getExtension() {
        LoginResultModel loginResult = LoginManager.getInstance().getLoginResultModel();
        return loginResult == null ? null : loginResult.getUserName();
    }

    /** Same as {@link #getExtension()}. */
    public String getExtensionNumber() {
        return getExtension();
    }

    /** Same as {@link #getExtension()}. */
    public String getUserName() {
        return getExtension();
    }

    /** Same as {@link #getExtension()}. */
    public String getLoginNumber() {
        return getExtension();
    }

    /** Same as {@link #getExtension()}. */
    public String getLoginExtensionNumber() {
        return getExtension();
    }

    /** Same as {@link #getExtension()}. */
    public String getMyNumber() {
        return getExtension();
    }

    /** The user number of the logged-in user in messages: the extension number. */
    public String getUserNo() {
        return getExtension();
    }

    /**
     * The logged-in user's own extension as stored, or null before it was synced or without a
     * login. Each call reads the row again, so callers may change the model they get.
     */
    public ExtensionModel getCurrentExtension() {
        String number = getExtension();
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return dao().findByExtension(number);
    }

    /** Same as {@link #getCurrentExtension()}. */
    public ExtensionModel getLoginExtension() {
        return getCurrentExtension();
    }

    /** Same as {@link #getCurrentExtension()}. */
    public ExtensionModel getSelfExtension() {
        return getCurrentExtension();
    }

    /** Same as {@link #getCurrentExtension()}. */
    public ExtensionModel getMyExtension() {
        return getCurrentExtension();
    }

    // ---------------------------------------------------------------- lookups

    /**
     * The extension of this number: its extension number, or else the one extension whose mobile
     * number it is. Null when none, or when several extensions share that mobile number.
     */
    public ExtensionModel findByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        ExtensionModel extension = dao().findByExtension(number);
        if (extension != null) {
            return extension;
        }
        ExtensionModel found = null;
        for (ExtensionModel item : dao().getAll()) {
            if (number.equals(item.getMobile())) {
                if (found != null) {
                    return null;
                }
                found = item;
            }
        }
        return found;
    }

    /** Same as {@link #findByNumber(String)}. */
    public ExtensionModel getExtensionByNumber(String number) {
        return findByNumber(number);
    }

    /** The extension of a message user (user_no is the extension number), or null. */
    public ExtensionModel getByUserNo(String userNo) {
        if (TextUtils.isEmpty(userNo)) {
            return null;
        }
        return dao().findByExtension(userNo);
    }

    /**
     * The one extension that calls out with this number as its caller ID (other than its own
     * number), or null when none or several do.
     */
    public ExtensionModel findByCallerIdNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        ExtensionModel found = null;
        for (ExtensionModel item : dao().getAll()) {
            if (item.callerIdChange() && item.isCallerId(number)) {
                if (found != null) {
                    return null;
                }
                found = item;
            }
        }
        return found;
    }

    /** The extension with this PBX id, or null. */
    public ExtensionModel getById(int extId) {
        return dao().findByExtId(extId);
    }

    /** Same as {@link #getById(int)}. */
    public ExtensionModel getExtensionById(int extId) {
        return getById(extId);
    }

    /**
     * The stored extensions with these PBX ids, in their order, one per extension number (ids
     * not stored are left out).
     */
    public List<ExtensionModel> getByIds(Collection<Integer> extIds) {
        List<ExtensionModel> extensions = new ArrayList<>();
        Set<String> numbers = new LinkedHashSet<>();
        for (Integer id : extIds) {
            ExtensionModel extension = getById(id);
            if (extension != null && numbers.add(extension.getExtension())) {
                extensions.add(extension);
            }
        }
        return extensions;
    }

    /**
     * The stored extensions; with excludeSelf without the logged-in user's own.
     */
    public List<ExtensionModel> getExtensionList(boolean excludeSelf) {
        List<ExtensionModel> all = dao().getAll();
        if (!excludeSelf) {
            return all;
        }
        String own = getExtension();
        List<ExtensionModel> others = new ArrayList<>(all.size());
        for (ExtensionModel extension : all) {
            if (!Objects.equals(own, extension.getExtension())) {
                others.add(extension);
            }
        }
        return others;
    }

    /**
     * The extensions as sorted list rows; includeSelf keeps the user's own extension.
     */
    public List<AlphaListItem> getSortList(boolean includeSelf) {
        return getFilteredAlphaList(false, includeSelf);
    }

    /**
     * The extensions whose name (or its spelling) or number contains keyword, as list rows with
     * the matched range of the name or number marked, in list order.
     */
    public List<AlphaListItem> searchExtensions(String keyword) {
        List<AlphaListItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        String upper = keyword.toUpperCase(Locale.ROOT);
        for (AlphaListItem item : getFilteredAlphaList(false, true)) {
            String name = item.getName() == null ? "" : item.getName();
            int nameStart = name.toUpperCase(Locale.ROOT).indexOf(upper);
            int nameLength = keyword.length();
            AlphaIndex index = item.getPinyinModel();
            if (nameStart == -1 && index != null) {
                int[] match = index.match(keyword, false);
                nameStart = match[0];
                nameLength = match[1];
            }
            int numberStart = item.getNumber() == null ? -1 : item.getNumber().indexOf(keyword);
            if (nameStart == -1 && numberStart == -1) {
                continue;
            }
            item.setNameStart(nameStart);
            item.setNameEnd(nameStart == -1 ? -1 : nameStart + nameLength);
            item.setNumberStart(numberStart);
            item.setNumberEnd(numberStart == -1 ? -1 : numberStart + keyword.length());
            item.setFirst(false);
            item.setLast(false);
            result.add(item);
        }
        if (!result.isEmpty()) {
            result.get(0).setFirst(true);
            result.get(result.size() - 1).setLast(true);
        }
        return result;
    }

    // ---------------------------------------------------------------- names

    /**
     * True unless the PBX's name format puts the last name first ("lastfirst").
     */
    public boolean isFirstNameFirst(String nameDisplayFormat) {
        return !"lastfirst".equals(nameDisplayFormat);
    }

    /**
     * The display name of first and last name in the PBX's format, e.g. "Anna Lee" for
     * "firstlast" and "Lee Anna" for "lastfirst". Missing parts are left out; never null.
     */
    public String buildDisplayName(String nameDisplayFormat, String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        String a = isFirstNameFirst(nameDisplayFormat) ? first : last;
        String b = isFirstNameFirst(nameDisplayFormat) ? last : first;
        if (a.isEmpty()) {
            return b;
        }
        if (b.isEmpty()) {
            return a;
        }
        return a + " " + b;
    }

    // ---------------------------------------------------------------- writes

    /**
     * A new extension from a status entry: number, call status and presence. With saveHistory the
     * details it had before the last clearExtensions are kept, until the details come again.
     */
    public ExtensionModel createExtension(ExtensionStatusModel statusModel, boolean saveHistory) {
        ExtensionModel extension = null;
        if (saveHistory) {
            synchronized (this) {
                extension = history.get(statusModel.getExtension());
            }
        }
        if (extension == null) {
            extension = new ExtensionModel();
            extension.setExtension(statusModel.getExtension());
            extension.setName("");
        }
        extension.setStatus(statusModel.getStatus());
        extension.setPresenceId(statusModel.getPresenceId());
        return extension;
    }

    /**
     * Deletes every stored extension. The rows are kept aside for createExtension with
     * saveHistory.
     */
    public synchronized void clearExtensions() {
        history.clear();
        for (ExtensionModel extension : dao().getAll()) {
            history.put(extension.getExtension(), extension);
        }
        dao().clear();
        Logger.info("ExtensionManager clearExtensions %d", history.size());
    }

    public synchronized void insertExtensions(List<ExtensionModel> extensions) {
        if (extensions == null) {
            return;
        }
        ExtensionDao dao = dao();
        for (ExtensionModel extension : extensions) {
            fillName(extension);
            dao.insert(extension);
        }
    }

    public synchronized void updateExtensions(List<ExtensionModel> extensions) {
        if (extensions == null) {
            return;
        }
        ExtensionDao dao = dao();
        for (ExtensionModel extension : extensions) {
            dao.update(extension);
        }
    }

    public synchronized void updateExtension(ExtensionModel extension) {
        if (extension != null) {
            dao().update(extension);
        }
    }

    public synchronized void deleteExtensions(List<ExtensionModel> extensions) {
        if (extensions == null) {
            return;
        }
        ExtensionDao dao = dao();
        for (ExtensionModel extension : extensions) {
            dao.delete(extension);
        }
    }

    /**
     * Stores one extension changed in the app (the user's photo, name, email, ...) and tells the
     * lists.
     */
    public void saveExtension(ExtensionModel extension) {
        if (extension == null) {
            return;
        }
        synchronized (this) {
            fillName(extension);
            dao().insert(extension);
        }
        notifyChanged(1);
    }

    /**
     * Stores the extension details the PBX sent and the version they are of (a version of 0 or
     * less keeps the stored one). The call status and presence of extensions already stored are
     * kept, since details come without them.
     */
    public void saveExtensions(List<ExtensionModel> extensions, int version) {
        saveExtensions(extensions, version, true);
        notifyChanged(1);
    }

    /**
     * Stores extension details. With keepStatus, an extension already stored keeps its call status
     * and presence. A version above 0 is saved as the extension version.
     */
    public void saveExtensions(List<ExtensionModel> extensions, int version, boolean keepStatus) {
        if (CollectionUtils.isNotEmpty(extensions)) {
            synchronized (this) {
                ExtensionDao dao = dao();
                for (ExtensionModel extension : extensions) {
                    if (TextUtils.isEmpty(extension.getExtension())) {
                        continue;
                    }
                    if (keepStatus) {
                        ExtensionModel stored = dao.findByExtension(extension.getExtension());
                        if (stored != null) {
                            extension.setStatus(stored.getStatus());
                            if (extension.getPresenceId() == null) {
                                extension.setPresenceId(stored.getPresenceId());
                            }
                        }
                    }
                    fillName(extension);
                    dao.insert(extension);
                }
            }
            Logger.info("ExtensionManager saveExtensions size=%d version=%d", extensions.size(), version);
        }
        if (version > 0) {
            CommonVersionManager.getInstance().saveExtVersion(version);
        }
    }

    /**
     * Extensions the PBX deleted, by number and by PBX id. When the user's own extension is one of
     * them, the user is logged out instead.
     */
    public void delete(List<String> extNumbers, List<Integer> extIds) {
        String own = getExtension();
        if (extNumbers != null && !TextUtils.isEmpty(own) && extNumbers.contains(own)) {
            String msgAccountDeleted = App.getInstance().getAppContext().getString(R.string.login_tip_accountdeleted);
            LogoutManager.getInstance().sendLogoutMessage(msgAccountDeleted);
            return;
        }
        List<ExtensionModel> deleted = new ArrayList<>();
        synchronized (this) {
            ExtensionDao dao = dao();
            if (extIds != null) {
                for (Integer extId : extIds) {
                    ExtensionModel extension = extId == null ? null : dao.findByExtId(extId);
                    if (extension != null) {
                        deleted.add(extension);
                    }
                }
                List<Integer> ids = new ArrayList<>();
                for (Integer extId : extIds) {
                    if (extId != null) {
                        ids.add(extId);
                    }
                }
                for (List<Integer> part : CollectionUtils.partition(ids, 999)) {
                    dao.deleteByIds(part);
                }
            }
            if (extNumbers != null) {
                for (String number : extNumbers) {
                    ExtensionModel extension = dao.findByExtension(number);
                    if (extension != null) {
                        deleted.add(extension);
                        dao.delete(extension);
                    }
                }
            }
        }
        ExtensionCacheManager.getInstance().clearPhotoCache(deleted);
        notifyChanged(1);
    }

    /**
     * Call status pushed by the PBX; a null list (empty notice) brings a reload when extensions
     * are missing.
     */
    public void updateStatus(List<ExtensionStatusModel> statusList) {
        getSync().updateStatusList(statusList);
    }

    /**
     * Presence pushed by the PBX for the extension with number extNum (AppSdk hands on its
     * "ext_num").
     */
    public void updatePresenceId(String extNum, String presenceId, String stateInfo) {
        ExtensionModel extension = dao().findByExtension(extNum);
        if (extension == null) {
            Logger.info("ExtensionManager updatePresenceId unknown extension %s", extNum);
            return;
        }
        getSync().updatePresence(extension.getExtension(), presenceId, stateInfo);
    }

    /**
     * Tells the lists that extensions changed: 1 detail, 2 photo, 3 extension group, 4 status,
     * 5 favorite.
     */
    public void notifyChanged(int type) {
        EventBus.getDefault().post(new ExtensionChangeEvent(type));
    }

    /**
     * Gives an extension without a display name one from its first and last name in the PBX's
     * format, so list rows never see a null name.
     */
    private void fillName(ExtensionModel extension) {
        if (!TextUtils.isEmpty(extension.getFirstName()) || !TextUtils.isEmpty(extension.getLastName())) {
            if (TextUtils.isEmpty(extension.getName())) {
                extension.setName(buildDisplayName(LoginManager.getInstance().getNameDisplayFormat(),
                        extension.getFirstName(), extension.getLastName()));
            }
        } else if (extension.getName() == null) {
            extension.setName("");
        }
    }
}
