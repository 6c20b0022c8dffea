package com.jaltalin.linkus.business.main.directory;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.filter.BaseFilter;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import app.brand.CallTypeFormatter;
import app.call.MobileContactManager;
import app.extension.sync.ExtensionManager;
import app.task.TaskPoolManager;
import cloud.aioc.defaultdialer.R;
import event.RemoteSearchEvent;
import log.Logger;
import settings.SettingsManager;

/**
 * A directory search: finds a keyword among the extensions, the local rows of allSortModels
 * (phone contacts unless initData gives others) and the company and personal contacts
 * (searchContactsFromDB), off the main thread, and hands the result to the listener set with
 * setOnFilterCompleteListener.
 * <p>
 * Every row found carries its section in its item type: {@link #TYPE_EXTENSION} extensions,
 * {@link #TYPE_MOBILE} phone contacts, {@link #TYPE_CONTACTS} company and personal contacts; its
 * type is the label of its number. The rows come in that order, each section flagged (first and
 * last row), with the list's last row flagged too. A subclass picks the sources and the matching
 * with the is... hooks.
 */
public abstract class BaseContactDirectory {

    public static final int TYPE_EXTENSION = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_CONTACTS = 4;
    /** The "all" tab of a search page. */
    public static final int TYPE_ALL = 5;
    /** A "show more" row of the "all" tab. */
    public static final int TYPE_SHOW_MORE = 8;
    public static final int TYPE_DEPARTMENT = 11;
    /** Conversations of the message channels. */
    public static final int TYPE_MESSAGE = 17;

    /** Rows of a section the "all" tab shows before its "show more" row. */
    public static final int SHOW_MORE_LIMIT = 3;

    /** Debounce of a search while typing, in milliseconds. */
    private static final long SEARCH_DELAY = 300;

    /** The local rows searched besides the extensions and contacts; initData fills it. */
    protected List<AlphaListItem> allSortModels = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DirectoryFilter filter = new DirectoryFilter();
    private DirectoryFilterListener listener;
    private Runnable pendingSearch;
    private String keyword = "";
    private int searchMode = 1;
    /** The rows of the last search, which remote rows are added to. */
    private volatile List<AlphaListItem> lastResult = new ArrayList<>();

    /** The contacts matching the keyword, as rows of SettingsManager; null for none. */
    public abstract List<AlphaListItem> searchContactsFromDB(String keyword);

    /** Fills allSortModels: by default one row per number of each phone contact. */
    public void initData() {
        List<AlphaListItem> rows = new ArrayList<>();
        List<MobileContactModel> contacts = MobileContactManager.getInstance().getContacts();
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (MobileContactModel contact : contacts) {
                Map<Integer, String> numbers = contact.getNumberArray();
                if (!CollectionUtils.isNotEmptyMap(numbers)) {
                    continue;
                }
                for (Map.Entry<Integer, String> entry : numbers.entrySet()) {
                    if (TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    AlphaListItem row = new AlphaListItem();
                    row.setName(contact.getName());
                    row.setPinyinModel(contact.getPinyinModel());
                    row.setSortLetters(contact.getSortLetters());
                    row.setNumber(entry.getValue());
                    row.setNumberType(entry.getKey());
                    row.setType(entry.getKey());
                    row.setItemType(TYPE_MOBILE);
                    row.setMobileContact(contact);
                    rows.add(row);
                }
            }
        }
        allSortModels = rows;
    }

    /** The sources changed (extensions, phone contacts): the local rows are loaded again. */
    public void notifyData() {
        initData();
    }

    /** Whether the extensions are searched. */
    public boolean isFilterExtension() {
        return true;
    }

    /** Whether the company and personal contacts (searchContactsFromDB) are searched. */
    public boolean isFilterContacts() {
        return true;
    }

    /** Whether a contact's remark is matched besides its name and numbers. */
    public boolean isSearchRemark() {
        return false;
    }

    /**
     * Whether a contact the source found by its email or company (no match in its name, numbers
     * or remark) is kept.
     */
    public boolean isHaveEmailOrCompany() {
        return true;
    }

    /** Whether the rows of one contact are merged: only its matched numbers are kept. */
    public boolean isMergeDuplicate() {
        return true;
    }

    /** Whether each contact is listed once (to pick the contact a number is added to). */
    public boolean isAdd2Contacts() {
        return false;
    }

    /** Whether a search waits until typing pauses; otherwise it starts at once. */
    public boolean isDelaySearch() {
        return true;
    }

    public void setOnFilterCompleteListener(DirectoryFilterListener listener) {
        this.listener = listener;
    }

    /**
     * Searches for keyword; mode 2 is the paged search of a P-series PBX, 1 the plain one. The
     * result reaches the listener on the main thread; an empty keyword gives no rows.
     */
    public void doSearchOperation(String keyword, int mode) {
        this.keyword = keyword == null ? "" : keyword.trim();
        this.searchMode = mode;
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        String searchKey = this.keyword;
        pendingSearch = () -> filter.filter(searchKey);
        if (isDelaySearch() && !TextUtils.isEmpty(searchKey)) {
            handler.postDelayed(pendingSearch, SEARCH_DELAY);
        } else {
            pendingSearch.run();
        }
    }

    /** The next page of the last search: all rows are found at once, so the search runs again. */
    public void loadMoreContacts() {
        doSearchOperation(keyword, searchMode);
    }

    /** The search runs on the filter thread; returns the rows found. */
    protected List<AlphaListItem> search(String key) {
        List<AlphaListItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        if (isFilterExtension()) {
            for (AlphaListItem row : ExtensionManager.getInstance().searchExtensions(key)) {
                ExtensionModel extension = (ExtensionModel) row.getData();
                row.setType(extensionNumberType(extension));
                row.setItemType(TYPE_EXTENSION);
                result.add(row);
            }
        }
        ContactSearchHelper helper = ContactSearchHelper.getInstance();
        ArrayList<AlphaListItem> local = new ArrayList<>();
        List<AlphaListItem> models = allSortModels;
        if (models != null) {
            for (AlphaListItem row : new ArrayList<>(models)) {
                if (!TextUtils.isEmpty(row.getName())) {
                    helper.filterItem(local, key, row, false, false);
                }
            }
        }
        result.addAll(local);
        if (isFilterContacts()) {
            result.addAll(searchContacts(key));
        }
        markSections(result);
        return result;
    }

    private List<AlphaListItem> searchContacts(String key) {
        List<AlphaListItem> found = searchContactsFromDB(key);
        ArrayList<AlphaListItem> matched = new ArrayList<>();
        if (CollectionUtils.isEmpty(found)) {
            return matched;
        }
        ContactSearchHelper helper = ContactSearchHelper.getInstance();
        for (AlphaListItem row : found) {
            if (row.getName() == null || row.getNumber() == null) {
                continue;
            }
            row.setItemType(TYPE_CONTACTS);
            helper.filterItem(matched, key, row, isHaveEmailOrCompany(), isSearchRemark());
        }
        List<AlphaListItem> rows = matched;
        if (isMergeDuplicate()) {
            rows = helper.filterMatched(matched);
        }
        if (isAdd2Contacts()) {
            // One row per contact: the first of its rows.
            List<AlphaListItem> single = new ArrayList<>();
            Object last = null;
            for (AlphaListItem row : rows) {
                if (last == null || !last.equals(row.getData())) {
                    single.add(row);
                    last = row.getData();
                }
            }
            rows = single;
        }
        return rows;
    }

    /** The label type of an extension's own number, as the call type formatter names it. */
    private static int extensionNumberType(ExtensionModel extension) {
        if (extension == null) {
            return 0;
        }
        AlphaListItem model = CallTypeFormatter.createSortModel(extension, extension.getExtension(), false);
        return model != null ? model.getType() : 0;
    }

    /** Flags the first and last row of each section (item type) and the last row of the list. */
    public static void markSections(List<AlphaListItem> rows) {
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            AlphaListItem row = rows.get(i);
            boolean first = i == 0 || rows.get(i - 1).getItemType() != row.getItemType();
            boolean last = i == size - 1 || rows.get(i + 1).getItemType() != row.getItemType();
            row.setSectionStart(first);
            row.setSectionEnd(last);
            row.setFirst(first);
            row.setLast(i == size - 1);
        }
    }

    /** The item type (section) of the rows a search tab lists, by the tab's title; -1 for none. */
    public int getItemType(int tabTitleRes) {
        if (tabTitleRes == R.string.public_search_all) {
            return TYPE_ALL;
        } else if (tabTitleRes == R.string.contacts_exts) {
            return TYPE_EXTENSION;
        } else if (tabTitleRes == R.string.contacts_phone_android) {
            return TYPE_MOBILE;
        } else if (tabTitleRes == R.string.contacts_contact_system) {
            return TYPE_CONTACTS;
        } else if (tabTitleRes == R.string.contacts_extension_department) {
            return TYPE_DEPARTMENT;
        } else if (tabTitleRes == R.string.chat_message_title) {
            return TYPE_MESSAGE;
        }
        return -1;
    }

    /** The index of the tab listing itemType among the tab titles; 0 (the "all" tab) without one. */
    public int getPageIndex(int itemType, List<Integer> tabTypes) {
        for (int i = 0; i < tabTypes.size(); i++) {
            if (getItemType(tabTypes.get(i)) == itemType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The rows of the "all" tab: for each tab after it, in tab order, the first
     * {@link #SHOW_MORE_LIMIT} rows of its section, followed by a "show more" row when it has
     * more. A "show more" row has item type and type {@link #TYPE_SHOW_MORE}, the section's item
     * type as data and the index of its tab as tag.
     */
    public ArrayList<AlphaListItem> getShowMoreFilterResult(List<AlphaListItem> items, List<Integer> tabTypes) {
        ArrayList<AlphaListItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (int tab = 0; tab < tabTypes.size(); tab++) {
            int type = getItemType(tabTypes.get(tab));
            if (type < 0 || type == TYPE_ALL) {
                continue;
            }
            int count = 0;
            for (AlphaListItem row : items) {
                if (row.getItemType() != type) {
                    continue;
                }
                if (count < SHOW_MORE_LIMIT) {
                    result.add(row);
                }
                count++;
            }
            if (count > SHOW_MORE_LIMIT) {
                AlphaListItem more = new AlphaListItem();
                more.setItemType(TYPE_SHOW_MORE);
                more.setType(TYPE_SHOW_MORE);
                more.setData(type);
                more.setTag(tab);
                more.setName("");
                result.add(more);
            }
        }
        markShowMoreSections(result);
        return result;
    }

    /** As markSections, with each "show more" row closing the section above it. */
    private static void markShowMoreSections(List<AlphaListItem> rows) {
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            AlphaListItem row = rows.get(i);
            int type = sectionOf(row);
            boolean first = i == 0 || sectionOf(rows.get(i - 1)) != type;
            boolean last = i == size - 1 || sectionOf(rows.get(i + 1)) != type;
            row.setSectionStart(first && row.getItemType() != TYPE_SHOW_MORE);
            row.setSectionEnd(last);
            row.setFirst(first);
            row.setLast(i == size - 1);
        }
    }

    private static int sectionOf(AlphaListItem row) {
        return row.getItemType() == TYPE_SHOW_MORE ? (Integer) row.getData() : row.getItemType();
    }

    /**
     * Adds the contacts a PBX search found for keyword (remote.getItems()) to the rows of the last
     * search, as company contacts, with their matches marked. Returns remote with the merged rows.
     */
    public SearchResult filterContactRemote(SearchResult remote, String keyword) {
        List<AlphaListItem> merged = new ArrayList<>();
        List<AlphaListItem> remoteRows = remote.getItems();
        List<AlphaListItem> last = lastResult;
        for (AlphaListItem row : last) {
            if (row.getItemType() != TYPE_CONTACTS) {
                merged.add(row);
            }
        }
        List<AlphaListItem> contacts = new ArrayList<>();
        for (AlphaListItem row : last) {
            if (row.getItemType() == TYPE_CONTACTS) {
                contacts.add(row);
            }
        }
        if (CollectionUtils.isNotEmpty(remoteRows) && !TextUtils.isEmpty(keyword)) {
            ArrayList<AlphaListItem> matched = new ArrayList<>();
            ContactSearchHelper helper = ContactSearchHelper.getInstance();
            for (AlphaListItem row : remoteRows) {
                // Only contacts are added; the contact rows draw their number's label.
                if (!(row.getData() instanceof ContactsModel) || row.getName() == null
                        || row.getNumber() == null || containsRow(contacts, row)) {
                    continue;
                }
                if (!isNumberLabel(row.getType())) {
                    row.setType(SettingsManager.NUMBER_TAGS[SettingsManager.NUMBER_TAGS.length - 1]);
                }
                row.setItemType(TYPE_CONTACTS);
                helper.filterItem(matched, keyword, row, true, isSearchRemark());
            }
            contacts.addAll(matched);
        }
        merged.addAll(contacts);
        markSections(merged);
        lastResult = merged;
        remote.setItems(merged);
        remote.setStart(0);
        return remote;
    }

    /**
     * Contacts the PBX found (a RemoteSearchEvent) are added to those found already, off the main
     * thread, when the event is for the page's keyword; the result reaches the listener if the
     * keyword is still the same then.
     */
    public void addRemoteResult(RemoteSearchEvent event, Supplier<String> pageKeyword) {
        SearchResult remote = event.getResult();
        String key = pageKeyword.get();
        if (remote == null || !Objects.equals(event.getKeyword(), key)) {
            return;
        }
        new BackgroundTask<Void, Void, SearchResult>() {
            @Override
            protected SearchResult doInBackground(Void... voids) {
                return filterContactRemote(remote, key);
            }

            @Override
            protected void onPostExecute(SearchResult result) {
                super.onPostExecute(result);
                if (Objects.equals(key, pageKeyword.get())) {
                    listener.filterComplete(result);
                }
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getFilterExecutor());
    }

    private static boolean isNumberLabel(int type) {
        for (int label : SettingsManager.NUMBER_TAGS) {
            if (label == type) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsRow(List<AlphaListItem> rows, AlphaListItem row) {
        for (AlphaListItem r : rows) {
            if (TextUtils.equals(r.getNumber(), row.getNumber()) && TextUtils.equals(r.getName(), row.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The keyword of the last search. */
    public String getKeyword() {
        return keyword;
    }

    private class DirectoryFilter extends BaseFilter {
        @Override
        protected FilterResults performFiltering(Object constraint) {
            FilterResults results = new FilterResults();
            List<AlphaListItem> rows;
            try {
                rows = search((String) constraint);
            } catch (RuntimeException e) {
                Logger.error(e, "BaseContactDirectory search");
                rows = new ArrayList<>();
            }
            results.values = rows;
            results.count = rows.size();
            results.finished = true;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(Object constraint, FilterResults results) {
            ArrayList<AlphaListItem> rows = new ArrayList<>((List<AlphaListItem>) results.values);
            lastResult = rows;
            Logger.info("BaseContactDirectory %s: %d rows for %s", getClass().getSimpleName(), rows.size(), constraint);
            if (listener != null) {
                // start 0 and end 0: the search succeeded in full; expanded: no further page.
                listener.filterComplete(new SearchResult(rows, 0, 0, true));
            }
        }
    }
}
