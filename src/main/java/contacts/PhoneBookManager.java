package contacts;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.call.CommonVersionManager;
import app.call.LoginManager;
import app.call.SdkHolder;
import log.Logger;
import settings.SettingsManager;

/**
 * The phonebooks of a P-series PBX that the user's company contacts belong to.
 * <p>
 * Phonebooks are a licensed feature: while the PBX reports phonebook_status other than "enable"
 * (LoginManager.isPhoneBookEnabled), none are loaded or given out.
 * <p>
 * They come from the PBX API command {@value #API_LIST}, answered with
 * {@code {"errcode":0,"version":"1-0-0","reach_limit":0,"phonebook_list":[{"id":1,"name":"Default",
 * "total":20,"permission":1,"member_select":"sel_all","tag":"","status":1},...]}}.
 */
public class PhoneBookManager {
    static final String API_LIST = "phonebook/list";

    /** member_select of a phonebook every extension is a member of. */
    private static final String SELECT_ALL = "sel_all";

    private static volatile PhoneBookManager instance;

    private final List<PhoneBookModel> phoneBooks = new ArrayList<>();
    private volatile boolean loaded;

    public static PhoneBookManager getInstance() {
        if (instance == null) {
            synchronized (PhoneBookManager.class) {
                if (instance == null) {
                    instance = new PhoneBookManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the phonebooks from the PBX again. Without the phonebook licence the list is emptied
     * instead. Blocks; runs off the main thread.
     */
    public void syncPhoneBooks() {
        if (!LoginManager.getInstance().isPhoneBookEnabled()) {
            synchronized (this) {
                phoneBooks.clear();
                loaded = false;
            }
            Logger.info("PhoneBookManager phonebook licence off");
            return;
        }
        ResultModel result;
        try {
            result = SdkHolder.getInstance().getApi().goApiJniOperateBlock(API_LIST, new JSONObject());
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "PhoneBookManager syncPhoneBooks");
            return;
        }
        if (result == null || result.getCode() != 0 || result.getObject() == null) {
            Logger.info("PhoneBookManager syncPhoneBooks failed %s", result);
            return;
        }
        JSONObject json = JSON.parseObject(result.getObject().toString());
        if (json == null || json.getIntValue("errcode") != 0) {
            Logger.info("PhoneBookManager errcode %s", json == null ? null : json.getInteger("errcode"));
            return;
        }
        JSONArray list = json.getJSONArray("phonebook_list");
        synchronized (this) {
            phoneBooks.clear();
            if (list != null) {
                phoneBooks.addAll(list.toJavaList(PhoneBookModel.class));
            }
            loaded = true;
        }
        String version = json.getString("version");
        if (!TextUtils.isEmpty(version)) {
            CommonVersionManager.getInstance().savePbVersion(version, json.getIntValue("reach_limit"));
        }
        Logger.info("PhoneBookManager phonebooks=%d", phoneBooks.size());
    }

    /**
     * Which phonebooks each company contact is in changed on the PBX: the company contacts, which
     * carry their phonebooks, are synced again. Needs the phonebook licence.
     */
    public void syncPhoneBookRelations() {
        if (!LoginManager.getInstance().isPhoneBookEnabled()) {
            return;
        }
        SettingsManager.getInstance().syncCompanyContacts();
    }

    /**
     * The phonebooks, loaded from the PBX on first use; empty without the phonebook licence.
     */
    public List<PhoneBookModel> getPhoneBooks() {
        if (!LoginManager.getInstance().isPhoneBookEnabled()) {
            return new ArrayList<>();
        }
        if (!loaded) {
            // Loaded once on first use; a failed load waits for the next change notice or sync.
            loaded = true;
            syncPhoneBooks();
        }
        synchronized (this) {
            return new ArrayList<>(phoneBooks);
        }
    }

    /**
     * The phonebooks a new company contact always joins: those every extension is a member of.
     */
    public List<PhoneBookModel> getDefaultPhoneBooks() {
        List<PhoneBookModel> defaults = new ArrayList<>();
        for (PhoneBookModel phoneBook : getPhoneBooks()) {
            if (Objects.equals(phoneBook.getMember_select(), SELECT_ALL)) {
                defaults.add(phoneBook);
            }
        }
        return defaults;
    }
}
