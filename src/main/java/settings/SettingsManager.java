package settings;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaIndex;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.call.LoginManager;
import cloud.aioc.defaultdialer.R;
import log.Logger;
import permission.PermissionManager;

/**
 * The PBX's contacts: company contacts (contactsType 0) and the user's personal contacts
 * (contactsType -1). It keeps them in memory, synced from the PBX, searches them, and creates,
 * edits, deletes and stars them on the PBX.
 * <p>
 * The PBX is reached through the SDK's contact calls, each answering a ResultModel whose object
 * is a JSON text with an "errcode" (0 for success):
 * <ul>
 * <li>getPSeriesCompanyContacts / getPSeriesPersonalContacts(isScroll, pageSize, afterId): a page
 * {@code {"errcode":0,"contacts":[contact,...]}} of at most pageSize contacts whose id is above
 * afterId (isScroll 0 for the first page);</li>
 * <li>getPSeriesContactsById({@code {"id":..,"contactsType":..}}): {@code {"errcode":0,"contact":contact}};</li>
 * <li>exactMatchPSeriesContacts(number): the contacts having that number, as a page;</li>
 * <li>searchPSeriesCompanyContacts({@code {"keyword":..,"phonebook":0|1}}): the company contacts
 * matching keyword (only those of the user's phonebooks with phonebook 1), as a page;</li>
 * <li>addPSeriesContacts(contact + {@code "check_duplicate":0|1}): {@code {"errcode":0,"id":..}};
 * errcode 70076 with "number" or 70077 with "name" for a duplicate, 4 when not allowed, 5 when
 * the contacts are full;</li>
 * <li>updatePSeriesContacts(contact) and delPSeriesContacts({@code {"id":..,"contactsType":..}}):
 * {@code {"errcode":0}}, else the same error codes.</li>
 * </ul>
 * A contact is the JSON of ContactsModel (id, contactsType, firstname, lastname, company, email,
 * remark, favorite, businessnum, businessnum2, mobile, mobile2, homenum, homenum2, businessfax,
 * homefax, othernum, phoneBookModels).
 * <p>
 * When the contacts change, the String {@link #CONTACTS_CHANGED} is posted on the EventBus.
 */
public class SettingsManager {

    /** Posted on the EventBus when the contacts were synced or changed. */
    public static final String CONTACTS_CHANGED = "同步Contacts成功";

    /**
     * The label (string resource) of each of a contact's numbers, in the order business, business
     * 2, mobile, mobile 2, home, home 2, business fax, home fax, other.
     */
    public static final int[] NUMBER_TAGS = {
            R.string.managers_number_business, R.string.managers_number_business2,
            R.string.managers_number_mobile, R.string.managers_number_mobile2,
            R.string.managers_number_home, R.string.managers_number_home2,
            R.string.contacts_work_fax, R.string.contacts_home_fax,
            R.string.managers_number_other};
    /** Same as {@link #NUMBER_TAGS}. */
    public static final int[] NUMBER_LABELS = NUMBER_TAGS;
    /** Same as {@link #NUMBER_TAGS}. */
    public static final int[] numberTypeLabels = NUMBER_TAGS;

    private static final int TYPE_COMPANY = 0;
    private static final int TYPE_PERSONAL = -1;
    private static final int PAGE_SIZE = 500;
    /** A phonebook the user may only read. */
    private static final int PHONEBOOK_READ_ONLY = 2;

    /** Sync states, see {@link #getSyncResult(boolean)}. */
    private static final int SYNC_NONE = -1;
    private static final int SYNC_RUNNING = -2;
    private static final int SYNC_FAILED = -3;
    private static final int SYNC_DONE = 0;

    private static volatile SettingsManager instance;

    private List<ContactsModel> companyContacts = new ArrayList<>();
    private List<ContactsModel> personalContacts = new ArrayList<>();
    private int companySync = SYNC_NONE;
    private int personalSync = SYNC_NONE;

    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- what the PBX offers

    /** The PBX the user is logged in to has company and personal contacts. */
    public boolean isSystemContactsEnabled() {
        return LoginManager.getInstance().getLoginResultModel() != null;
    }

    /** The user may see the PBX's contacts: they exist and the PBX shows them to the user. */
    public boolean isContactsEnabled() {
        return isSystemContactsEnabled() && PermissionManager.getInstance().hasPermission(5);
    }

    /** Same as {@link #isContactsEnabled()}: numbers are looked up among the contacts. */
    public boolean isContactSearchEnabled() {
        return isContactsEnabled();
    }

    /** The conference picker shows a contacts tab. */
    public boolean isContactsTabEnabled() {
        return isContactsEnabled();
    }

    /** Numbers and phone contacts can be saved to the PBX's contacts (with permission 5). */
    public boolean isMobileContactsEnabled() {
        return isSystemContactsEnabled();
    }

    /** Same as {@link #isMobileContactsEnabled()}. */
    public boolean isAddToMobileEnabled() {
        return isMobileContactsEnabled();
    }

    /** A phone contact can be added to the PBX's contacts. */
    public boolean canAddToContacts() {
        return isContactsEnabled();
    }

    /** The PBX is a P-Series one (its contact API, paged and remote search). */
    public boolean isPSeries() {
        return LoginManager.getInstance().isSupportedServer();
    }

    /** The PBX's phonebooks are on (licensed). */
    public boolean isPhoneBookEnabled() {
        return LoginManager.getInstance().isPhoneBookEnabled();
    }

    public boolean isPresenceSupported() {
        return LoginManager.getInstance().isPresenceSupported();
    }

    /** Searches also ask the PBX, which knows contacts beyond those synced. */
    public boolean isRemoteSearchEnabled() {
        return isPSeries() && isContactsEnabled();
    }

    /** Same as {@link #isRemoteSearchEnabled()}. */
    public boolean isRemoteSearch() {
        return isRemoteSearchEnabled();
    }

    /** Search results come from the PBX page by page. */
    public boolean isPagedSearch() {
        return isRemoteSearchEnabled();
    }

    /**
     * Company contacts may be created and edited from the app; the PBX still refuses (code 4)
     * when the user is not allowed to.
     */
    public boolean isCompanyContactEditable() {
        return isContactsEnabled();
    }

    /** A new contact can be made a company contact as well as a personal one. */
    public boolean isContactTypeSelectable() {
        return isCompanyContactEditable();
    }

    /** Each of the contact's phonebooks is read-only for the user (none: not restricted). */
    public boolean isPhoneBookRestricted(List<PhoneBookModel> phoneBooks) {
        if (phoneBooks == null || phoneBooks.isEmpty()) {
            return false;
        }
        for (PhoneBookModel book : phoneBooks) {
            if (book != null && book.getPermission() != PHONEBOOK_READ_ONLY) {
                return false;
            }
        }
        return true;
    }

    /** A contact of {@code contactsType} in {@code phoneBooks} may be edited by the user. */
    public boolean canEdit(int contactsType, List<PhoneBookModel> phoneBooks) {
        if (contactsType == TYPE_PERSONAL) {
            return isContactsEnabled();
        }
        if (!isCompanyContactEditable()) {
            return false;
        }
        return !isPhoneBookEnabled() || !isPhoneBookRestricted(phoneBooks);
    }

    // ---------------------------------------------------------------- state and sync

    /**
     * The last sync of the personal ({@code personal}) or company contacts: 0 done, -1 not yet,
     * -2 running, -3 failed.
     */
    public synchronized int getSyncResult(boolean personal) {
        return personal ? personalSync : companySync;
    }

    /** Forgets the contacts of the previous login; they are synced again on the next sync. */
    public void reload() {
        clearCache();
    }

    /** Forgets everything (logout). */
    public void clear() {
        clearCache();
    }

    /** Forgets the synced contacts. */
    public synchronized void clearCache() {
        companyContacts = new ArrayList<>();
        personalContacts = new ArrayList<>();
        companySync = SYNC_NONE;
        personalSync = SYNC_NONE;
    }

    /** Syncs the company and personal contacts from the PBX (blocking). */
    public void sync() {
        if (!isContactsEnabled()) {
            Logger.info("SettingsManager sync skipped: contacts off");
            return;
        }
        boolean changed = syncType(TYPE_COMPANY) | syncType(TYPE_PERSONAL);
        if (changed) {
            notifyChanged();
        }
    }

    public void syncCompanyContacts() {
        if (isContactsEnabled() && syncType(TYPE_COMPANY)) {
            notifyChanged();
        }
    }

    public void syncPersonalContacts() {
        if (isContactsEnabled() && syncType(TYPE_PERSONAL)) {
            notifyChanged();
        }
    }

    /** The contacts were changed or re-permitted on the PBX: sync again, or drop them when off. */
    public void refreshContacts() {
        if (!isContactsEnabled()) {
            clearCache();
            notifyChanged();
            return;
        }
        sync();
    }

    /**
     * Brings the contacts in line with what the PBX now allows: dropped when the user may not see
     * them, synced when they were not synced yet or the last sync failed.
     */
    public void syncState() {
        if (!isContactsEnabled()) {
            boolean had;
            synchronized (this) {
                had = !companyContacts.isEmpty() || !personalContacts.isEmpty();
            }
            clearCache();
            if (had) {
                notifyChanged();
            }
            return;
        }
        if (getSyncResult(false) != SYNC_DONE || getSyncResult(true) != SYNC_DONE) {
            sync();
        }
    }

    /** Fetches every contact of one type; true when the list was replaced. */
    private boolean syncType(int contactsType) {
        synchronized (this) {
            if (contactsType == TYPE_COMPANY) {
                companySync = SYNC_RUNNING;
            } else {
                personalSync = SYNC_RUNNING;
            }
        }
        List<ContactsModel> all = fetchAll(contactsType);
        synchronized (this) {
            if (all == null) {
                if (contactsType == TYPE_COMPANY) {
                    companySync = SYNC_FAILED;
                } else {
                    personalSync = SYNC_FAILED;
                }
                return false;
            }
            if (contactsType == TYPE_COMPANY) {
                companyContacts = all;
                companySync = SYNC_DONE;
            } else {
                personalContacts = all;
                personalSync = SYNC_DONE;
            }
        }
        Logger.info("SettingsManager synced %d contacts of type %d", all.size(), contactsType);
        return true;
    }

    private List<ContactsModel> fetchAll(int contactsType) {
        List<ContactsModel> all = new ArrayList<>();
        long afterId = 0;
        int isScroll = 0;
        while (true) {
            ResultModel result;
            try {
                result = contactsType == TYPE_COMPANY
                        ? AppSdk.getPSeriesCompanyContacts(isScroll, PAGE_SIZE, afterId)
                        : AppSdk.getPSeriesPersonalContacts(isScroll, PAGE_SIZE, afterId);
            } catch (RuntimeException | UnsatisfiedLinkError e) {
                Logger.error(e, "SettingsManager fetch contacts");
                return null;
            }
            JSONObject json = answer(result);
            if (json == null) {
                return null;
            }
            List<ContactsModel> page = contacts(json.getJSONArray("contacts"), contactsType);
            all.addAll(page);
            if (page.size() < PAGE_SIZE) {
                return all;
            }
            afterId = page.get(page.size() - 1).getId();
            isScroll = 1;
        }
    }

    private void notifyChanged() {
        EventBus.getDefault().post(CONTACTS_CHANGED);
    }

    // ---------------------------------------------------------------- single contacts

    /** The contact {@code id} of {@code contactsType}, from the synced ones or else the PBX. */
    public ContactsModel getContact(int id, int contactsType) {
        synchronized (this) {
            for (ContactsModel contact : contactsOf(contactsType)) {
                if (contact.getId() == id) {
                    return contact;
                }
            }
        }
        JSONObject param = new JSONObject();
        param.put("id", id);
        param.put("contactsType", contactsType);
        try {
            JSONObject json = answer(AppSdk.getPSeriesContactsById(param.toJSONString()));
            if (json == null || json.getJSONObject("contact") == null) {
                return null;
            }
            ContactsModel contact = json.getJSONObject("contact").toJavaObject(ContactsModel.class);
            contact.setContactsType(contactsType);
            return contact;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "SettingsManager getContact");
            return null;
        }
    }

    /**
     * The contact having {@code number} ("[*]" stands for a literal "*"): a synced one, else, when
     * {@code realtime} or the contacts are not synced, the PBX's answer. Null when there is none.
     */
    public ContactsModel findContactByNumber(String number, boolean realtime) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String plain = number.replace("[*]", "*");
        boolean synced;
        synchronized (this) {
            for (ContactsModel contact : all()) {
                if (numbersOf(contact).contains(plain)) {
                    return contact;
                }
            }
            synced = companySync == SYNC_DONE && personalSync == SYNC_DONE;
        }
        if (!realtime && synced) {
            return null;
        }
        try {
            JSONObject json = answer(AppSdk.exactMatchPSeriesContacts(plain));
            if (json == null) {
                return null;
            }
            List<ContactsModel> found = contacts(json.getJSONArray("contacts"), null);
            return found.isEmpty() ? null : found.get(0);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "SettingsManager findContactByNumber");
            return null;
        }
    }

    /** Same as {@link #findContactByNumber(String, boolean)}. */
    public ContactsModel searchByNumber(String number, boolean requestServer) {
        return findContactByNumber(number, requestServer);
    }

    /** Identifies the contact as loaded: its JSON, so updateContact can tell whether it changed. */
    public String getContactKey(ContactsModel contact) {
        return contact == null ? "" : JSON.toJSONString(contact);
    }

    /**
     * Creates the contact on the PBX without the duplicate check. The result's object is the new
     * id on success (the contact is then kept), else the PBX's error (see the class comment).
     */
    public ResultModel createContact(ContactsModel contact) {
        return add(contact, false);
    }

    /**
     * Creates the contact on the PBX after checking for a contact with the same number (code 70076,
     * object the number) or name (70077, object the name).
     */
    public ResultModel addContact(ContactsModel contact) {
        return add(contact, true);
    }

    private ResultModel add(ContactsModel contact, boolean checkDuplicate) {
        JSONObject param = (JSONObject) JSON.toJSON(contact);
        param.put("check_duplicate", checkDuplicate ? 1 : 0);
        JSONObject json;
        try {
            json = JSON.parseObject(resultText(AppSdk.addPSeriesContacts(param.toJSONString())));
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "SettingsManager addContact");
            return new ResultModel(-1, null);
        }
        if (json == null) {
            return new ResultModel(-1, null);
        }
        int errcode = json.getIntValue("errcode");
        if (errcode == 0) {
            int id = json.getIntValue("id");
            contact.setId(id);
            insertContact(contact.getFirstname(), contact.getLastname(), contact);
            notifyChanged();
            return new ResultModel(0, id);
        }
        if (errcode == 70076) {
            return new ResultModel(errcode, json.getString("number"));
        }
        if (errcode == 70077) {
            return new ResultModel(errcode, json.getString("name"));
        }
        return new ResultModel(errcode, json.getString("errmsg"));
    }

    /** Keeps a contact the PBX has just created among the synced ones. */
    public synchronized void insertContact(String firstname, String lastname, ContactsModel contact) {
        if (contact == null) {
            return;
        }
        contact.setFirstname(firstname);
        contact.setLastname(lastname);
        List<ContactsModel> list = contactsOf(contact.getContactsType());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == contact.getId()) {
                list.set(i, contact);
                return;
            }
        }
        list.add(contact);
    }

    /**
     * Saves the edited contact on the PBX; {@code contactKey} is its key from before the edit, so
     * an unchanged contact is not sent. Returns 0 on success, else the PBX's error code.
     */
    public int updateContact(ContactsModel contact, String contactKey) {
        if (contact == null) {
            return -1;
        }
        if (contactKey != null && contactKey.equals(getContactKey(contact))) {
            return 0;
        }
        int errcode = send("update", contact);
        if (errcode == 0) {
            replace(contact);
            notifyChanged();
        }
        return errcode;
    }

    /** Deletes the contact on the PBX; 0 on success, else the PBX's error code. */
    public int deleteContact(ContactsModel contact) {
        if (contact == null) {
            return -1;
        }
        int errcode = send("delete", contact);
        if (errcode == 0) {
            synchronized (this) {
                List<ContactsModel> list = contactsOf(contact.getContactsType());
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getId() == contact.getId()) {
                        list.remove(i);
                    }
                }
            }
            notifyChanged();
        }
        return errcode;
    }

    /** Stars the contact (its favorite flag as set by the caller is saved); true on success. */
    public boolean addFavorite(ContactsModel contact) {
        return setFavorite(contact, 1);
    }

    /** Removes the star; true on success. */
    public boolean removeFavorite(ContactsModel contact) {
        return setFavorite(contact, 0);
    }

    private boolean setFavorite(ContactsModel contact, int favorite) {
        if (contact == null) {
            return false;
        }
        int old = contact.getFavorite();
        contact.setFavorite(favorite);
        if (send("update", contact) == 0) {
            replace(contact);
            notifyChanged();
            return true;
        }
        contact.setFavorite(old);
        return false;
    }

    /**
     * The PBX says a contact's star changed: {@code arg} is {@code {"id":..,"contactsType":..,
     * "favorite":..}} (or a list of them).
     */
    public void onFavoriteChange(Object arg) {
        if (arg == null) {
            return;
        }
        Object parsed;
        try {
            parsed = JSON.parse(arg.toString());
        } catch (RuntimeException e) {
            Logger.error(e, "SettingsManager onFavoriteChange");
            return;
        }
        List<JSONObject> changes = new ArrayList<>();
        if (parsed instanceof JSONArray) {
            for (Object o : (JSONArray) parsed) {
                if (o instanceof JSONObject) {
                    changes.add((JSONObject) o);
                }
            }
        } else if (parsed instanceof JSONObject) {
            changes.add((JSONObject) parsed);
        }
        boolean changed = false;
        synchronized (this) {
            for (JSONObject change : changes) {
                int id = change.getIntValue("id");
                int type = change.containsKey("contactsType") ? change.getIntValue("contactsType") : TYPE_COMPANY;
                for (ContactsModel contact : contactsOf(type)) {
                    if (contact.getId() == id) {
                        contact.setFavorite(change.getIntValue("favorite"));
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /** Sends an update or a delete of the contact; the PBX's errcode, -1 when it was not reached. */
    private int send(String action, ContactsModel contact) {
        try {
            ResultModel result;
            if ("delete".equals(action)) {
                JSONObject param = new JSONObject();
                param.put("id", contact.getId());
                param.put("contactsType", contact.getContactsType());
                result = AppSdk.delPSeriesContacts(param.toJSONString());
            } else {
                result = AppSdk.updatePSeriesContacts(JSON.toJSONString(contact));
            }
            JSONObject json = JSON.parseObject(resultText(result));
            if (json == null) {
                return -1;
            }
            return json.getIntValue("errcode");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "SettingsManager " + action);
            return -1;
        }
    }

    private synchronized void replace(ContactsModel contact) {
        List<ContactsModel> list = contactsOf(contact.getContactsType());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == contact.getId()) {
                list.set(i, contact);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- lists and search

    /**
     * The list rows of a contact: one per number, named by the contact, with the number's label
     * (a string resource of {@link #NUMBER_TAGS}) as type and the contact as data. With
     * {@code firstOnly}, only the row of its first number.
     */
    @SuppressWarnings("unchecked")
    public List<AlphaListItem> toSortModels(ContactsModel contact, boolean firstOnly) {
        List<AlphaListItem> items = new ArrayList<>();
        if (contact == null) {
            return items;
        }
        String name = contact.getDisplayName();
        AlphaIndex index = AlphaHelper.getInstance().parse(name);
        String[] numbers = numberArray(contact);
        for (int i = 0; i < numbers.length; i++) {
            if (TextUtils.isEmpty(numbers[i])) {
                continue;
            }
            AlphaListItem item = new AlphaListItem();
            item.setName(name);
            item.setPinyinModel(index);
            item.setSortLetters(index.getSortLetter());
            item.setNumber(numbers[i]);
            item.setType(NUMBER_TAGS[i]);
            item.setNumberType(NUMBER_TAGS[i]);
            item.setRemark(contact.getRemark());
            item.setData(contact);
            items.add(item);
            if (firstOnly) {
                break;
            }
        }
        return items;
    }

    /**
     * The synced contacts matching {@code text}: every number row of a contact whose name,
     * company, email or remark contains it, and the rows of numbers containing it.
     */
    public List<AlphaListItem> searchLocal(String text) {
        List<ContactsModel> contacts;
        synchronized (this) {
            contacts = all();
        }
        return match(contacts, text, false);
    }

    /** The rows of the synced contacts whose remark contains {@code text}. */
    public List<AlphaListItem> searchRemarkContacts(String text) {
        List<ContactsModel> contacts;
        synchronized (this) {
            contacts = all();
        }
        return match(contacts, text, true);
    }

    /** The PBX's company contacts matching {@code text}, and the personal ones synced. */
    public List<AlphaListItem> searchAll(String text) {
        return searchRemote(text, false);
    }

    /**
     * The synced company and personal contacts as rows of a letter-sorted list: one row per
     * contact (its first number), ordered by sort letter ("#" after "Z") and name, with the first
     * and last row of each letter and the list's last row flagged.
     */
    public List<AlphaListItem> getSortList() {
        List<ContactsModel> contacts;
        synchronized (this) {
            contacts = all();
        }
        List<AlphaListItem> rows = new ArrayList<>();
        for (ContactsModel contact : contacts) {
            List<AlphaListItem> models = toSortModels(contact, true);
            if (models.isEmpty()) {
                // A contact without numbers is still listed, by its name.
                AlphaListItem item = new AlphaListItem();
                String name = contact.getDisplayName();
                AlphaIndex index = AlphaHelper.getInstance().parse(name);
                item.setName(name);
                item.setPinyinModel(index);
                item.setSortLetters(index.getSortLetter());
                item.setNumber("");
                item.setData(contact);
                models.add(item);
            }
            rows.addAll(models);
        }
        final java.text.Collator collator = java.text.Collator.getInstance(Locale.getDefault());
        Collections.sort(rows, (a, b) -> {
            String la = a.getSortLetters() == null ? "#" : a.getSortLetters();
            String lb = b.getSortLetters() == null ? "#" : b.getSortLetters();
            if (!la.equals(lb)) {
                return "#".equals(la) ? 1 : "#".equals(lb) ? -1 : la.compareTo(lb);
            }
            return collator.compare(a.getName() == null ? "" : a.getName(), b.getName() == null ? "" : b.getName());
        });
        for (int i = 0; i < rows.size(); i++) {
            AlphaListItem row = rows.get(i);
            String letter = row.getSortLetters();
            row.setSectionStart(i == 0 || !TextUtils.equals(letter, rows.get(i - 1).getSortLetters()));
            row.setSectionEnd(i == rows.size() - 1 || !TextUtils.equals(letter, rows.get(i + 1).getSortLetters()));
            row.setLast(i == rows.size() - 1);
        }
        return rows;
    }

    /** As {@link #searchAll(String)}, for the company contacts of the user's phonebooks only. */
    public List<AlphaListItem> searchByPhoneBook(String text) {
        return searchRemote(text, true);
    }

    private List<AlphaListItem> searchRemote(String text, boolean phoneBookOnly) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        List<ContactsModel> personal;
        synchronized (this) {
            personal = new ArrayList<>(personalContacts);
        }
        JSONObject param = new JSONObject();
        param.put("keyword", text);
        param.put("phonebook", phoneBookOnly ? 1 : 0);
        List<ContactsModel> company;
        try {
            JSONObject json = answer(AppSdk.searchPSeriesCompanyContacts(param.toJSONString()));
            company = json == null ? null : contacts(json.getJSONArray("contacts"), TYPE_COMPANY);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "SettingsManager searchRemote");
            company = null;
        }
        if (company == null) {
            // The PBX did not answer: the synced company contacts stand in.
            synchronized (this) {
                company = new ArrayList<>(companyContacts);
            }
            List<AlphaListItem> items = match(company, text, false);
            items.addAll(match(personal, text, false));
            return items;
        }
        List<AlphaListItem> items = new ArrayList<>();
        for (ContactsModel contact : company) {
            items.addAll(toSortModels(contact, false));
        }
        items.addAll(match(personal, text, false));
        return items;
    }

    private List<AlphaListItem> match(List<ContactsModel> contacts, String text, boolean remarkOnly) {
        List<AlphaListItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return items;
        }
        String key = text.toLowerCase(Locale.ROOT);
        for (ContactsModel contact : contacts) {
            if (remarkOnly) {
                if (contains(contact.getRemark(), key)) {
                    items.addAll(toSortModels(contact, false));
                }
                continue;
            }
            if (contains(contact.getDisplayName(), key) || contains(contact.getCompany(), key)
                    || contains(contact.getEmail(), key) || contains(contact.getRemark(), key)) {
                items.addAll(toSortModels(contact, false));
                continue;
            }
            for (AlphaListItem item : toSortModels(contact, false)) {
                if (contains(item.getNumber(), key)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static boolean contains(String value, String lowerKey) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerKey);
    }

    // ---------------------------------------------------------------- helpers

    private List<ContactsModel> contactsOf(int contactsType) {
        return contactsType == TYPE_PERSONAL ? personalContacts : companyContacts;
    }

    private List<ContactsModel> all() {
        List<ContactsModel> all = new ArrayList<>(companyContacts.size() + personalContacts.size());
        all.addAll(companyContacts);
        all.addAll(personalContacts);
        return all;
    }

    private static String[] numberArray(ContactsModel c) {
        return new String[]{c.getBusinessnum(), c.getBusinessnum2(), c.getMobile(), c.getMobile2(),
                c.getHomenum(), c.getHomenum2(), c.getBusinessfax(), c.getHomefax(), c.getOthernum()};
    }

    private static List<String> numbersOf(ContactsModel contact) {
        List<String> numbers = new ArrayList<>();
        for (String number : numberArray(contact)) {
            if (!TextUtils.isEmpty(number)) {
                numbers.add(number);
            }
        }
        return numbers;
    }

    /** The contacts of a page, given {@code contactsType} unless it is null (kept as sent). */
    private static List<ContactsModel> contacts(JSONArray array, Integer contactsType) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<ContactsModel> list = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item == null) {
                continue;
            }
            ContactsModel contact = item.toJavaObject(ContactsModel.class);
            if (contactsType != null) {
                contact.setContactsType(contactsType);
            }
            list.add(contact);
        }
        return list;
    }

    private static String resultText(ResultModel result) {
        if (result == null || result.getCode() != 0 || result.getObject() == null) {
            return null;
        }
        return result.getObject().toString();
    }

    /** The answer's JSON when the call succeeded and its errcode is 0, else null. */
    private static JSONObject answer(ResultModel result) {
        String text = resultText(result);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject json = JSON.parseObject(text);
        if (json == null || json.getIntValue("errcode") != 0) {
            return null;
        }
        return json;
    }
}
