/*
 * Drives the contact search page: each trimmed keyword goes through search() to the directory
 * search, whose rows come back in filterComplete, and, when a message tab exists, to
 * DirectorySearchHelper, whose rows come back in onMessagesFound. The two result lists live apart
 * in contactRows and messageRows, and showRows merges them each time, either filtering by the
 * selected tab's item type or asking the directory for the "all" summary. buildTabs keeps only the
 * search tabs of kinds this page shows. EventBus events re-run the search or rebuild the tabs.
 * findView must create the directory before buildTabs, since both buildTabs and showRows call
 * directory.getItemType.
 */
package com.jaltalin.linkus.business.main.directory;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.brand.SimpleTextWatcher;
import app.call.LoginManager;
import app.contacts.mobile.ContactAdapter;
import app.contacts.mobile.ExtensionAdapter2;
import app.contacts.mobile.MobileContactAdapter;
import app.search.DirectorySearchHelper;
import cloud.aioc.defaultdialer.R;
import event.ExtensionChangeEvent;
import event.MobileChangeEvent;
import event.RemoteSearchEvent;
import log.Logger;
import permission.PbxPermissionEvent;
import permission.PermissionManager;
import settings.SettingsManager;

/**
 * The search of the contacts tab: as the user types, the extensions, phone contacts, company and
 * personal contacts and (with the message licence in use) the conversations of the message
 * channels are searched. The "all" tab shows the first rows of each kind with a "show more" row
 * leading to the kind's own tab; a tap on a row opens its detail page (or the conversation).
 */
public class AllContactSearchActivity extends ToolBarActivity implements DirectoryFilterListener {

    private MagicIndicator magicIndicator;
    private SearchAdapter adapter;
    private AllContactSearch directory;
    private DirectorySearchHelper messageSearch;
    private List<Integer> tabTitles = new ArrayList<>();
    /**
     * Index into tabTitles of the selected tab; buildTabs resets it to 0 whenever it would fall
     * past the end.
     */
    private int currentTab;
    /**
     * The trimmed search text; empty means no search, and it decides whether an empty list shows
     * the empty page.
     */
    private String keyword = "";
    /**
     * Each source replaces only its own list, so a new contact result never wipes the message rows
     * and the reverse.
     */
    private List<AlphaListItem> contactRows = new ArrayList<>();
    private List<AlphaListItem> messageRows = new ArrayList<>();

    public AllContactSearchActivity() {
        super(R.layout.activity_all_contact_search);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AllContactSearchActivity.class));
    }

    @Override
    public void findView() {
        magicIndicator = findViewById(R.id.magic_indicator);
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SearchAdapter(this);
        recyclerView.setAdapter(adapter);
        // Touching the list hides the keyboard; returning false leaves scrolling and taps to the
        // list.
        recyclerView.setOnTouchListener((v, event) -> {
            closeKeypad();
            return false;
        });
        setEmptyStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        directory = new AllContactSearch();
        // Results of directory searches come back through filterComplete.
        directory.setOnFilterCompleteListener(this);
        directory.initData();
        messageSearch = new DirectorySearchHelper();
        messageSearch.setFilterListener(this::onMessagesFound);

        setDividerLineVisibility(false);
        setSearchBar(null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a keyword of only spaces count as empty, which clears the rows
                // instead of searching.
                keyword = s.toString().trim();
                search();
            }
        });
        EditText searchField = findViewById(R.id.base_toolbar_search);
        if (searchField != null) {
            showKeyboardDelayed(searchField);
        }
        buildTabs();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** The search tabs the PBX allows, of the kinds this page searches. */
    private void buildTabs() {
        tabTitles = new ArrayList<>();
        // Titles of kinds not listed here are dropped, so a tab never exists without rows this
        // page can produce.
        for (Integer title : LoginManager.getInstance().getSearchTabTitles(true)) {
            int type = directory.getItemType(title);
            if (type == BaseContactDirectory.TYPE_ALL || type == BaseContactDirectory.TYPE_EXTENSION
                    || type == BaseContactDirectory.TYPE_MOBILE || type == BaseContactDirectory.TYPE_CONTACTS
                    || type == BaseContactDirectory.TYPE_MESSAGE) {
                tabTitles.add(title);
            }
        }
        // When permissions shrink the tabs, a stale index would point past the end; for example,
        // currentTab 3 with two tabs left falls back to the first tab.
        if (currentTab >= tabTitles.size()) {
            currentTab = 0;
        }
        int[] titles = new int[tabTitles.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabTitles.get(i);
        }
        IndicatorBinder.bind(activity, null, magicIndicator, titles, this::selectTab);
        // The new indicator starts at the kept tab, so the strip and the shown rows agree.
        magicIndicator.onPageSelected(currentTab);
        // A single tab needs no strip.
        magicIndicator.setVisibility(titles.length > 1 ? View.VISIBLE : View.GONE);
        // The tab set may have changed, so the rows are filtered again.
        showRows();
    }

    private void search() {
        // Clearing both lists, rather than searching, leaves an empty list with the data view,
        // since showRows shows the empty page only with a keyword.
        if (TextUtils.isEmpty(keyword)) {
            contactRows = new ArrayList<>();
            messageRows = new ArrayList<>();
            showRows();
            return;
        }
        // Mode 2 when the settings ask for paged search, else 1; every search call on this page
        // passes the same mode.
        directory.doSearchOperation(keyword, SettingsManager.getInstance().isPagedSearch() ? 2 : 1);
        // Messages are searched only when the tabs include the message kind, so a page without
        // that tab never asks for them.
        if (hasMessageTab()) {
            messageSearch.search(keyword);
        }
    }

    private boolean hasMessageTab() {
        for (Integer title : tabTitles) {
            if (directory.getItemType(title) == BaseContactDirectory.TYPE_MESSAGE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void filterComplete(SearchResult result) {
        // A null item list becomes an empty one so showRows can copy it.
        contactRows = result.getItems() != null ? result.getItems() : new ArrayList<>();
        showRows();
    }

    private void onMessagesFound(SearchResult result) {
        List<AlphaListItem> rows = new ArrayList<>();
        // A message result that arrives after the keyword was cleared yields no rows instead of
        // showing stale matches.
        if (result.getItems() != null && !TextUtils.isEmpty(keyword)) {
            for (Object row : result.getItems()) {
                if (row instanceof AlphaListItem) {
                    ((AlphaListItem) row).setItemType(BaseContactDirectory.TYPE_MESSAGE);
                    rows.add((AlphaListItem) row);
                }
            }
        }
        messageRows = rows;
        showRows();
    }

    /** Puts the rows of the selected tab in the list. */
    private void showRows() {
        // Before findView, or with no tab allowed, there is nothing to show; this also keeps
        // tabTitles.get(currentTab) in range.
        if (adapter == null || tabTitles.isEmpty()) {
            return;
        }
        // Contact rows come first, then the message rows.
        List<AlphaListItem> all = new ArrayList<>(contactRows);
        all.addAll(messageRows);
        int type = directory.getItemType(tabTitles.get(currentTab));
        List<AlphaListItem> rows;
        if (type == BaseContactDirectory.TYPE_ALL) {
            // The "all" tab takes the directory's summary of every kind, with its "show more"
            // rows.
            rows = directory.getShowMoreFilterResult(all, tabTitles);
        } else {
            rows = new ArrayList<>();
            for (AlphaListItem row : all) {
                if (row.getItemType() == type) {
                    rows.add(row);
                }
            }
            BaseContactDirectory.markSections(rows);
        }
        adapter.setList(rows);
        // With no keyword an empty list is normal, so the data view stays.
        if (rows.isEmpty() && !TextUtils.isEmpty(keyword)) {
            // The empty page was filled by setEmptyStateViewResId in findView.
            if (stateView != null) {
                stateView.showEmpty();
            }
        } else {
            showDataView();
        }
    }

    private void selectTab(int index) {
        currentTab = index;
        showRows();
    }

    /** A "show more" row: the tab of that kind of rows. */
    public void showMore(int type) {
        // The first tab of the requested kind is chosen; if no tab has that kind, nothing changes.
        for (int i = 0; i < tabTitles.size(); i++) {
            if (directory.getItemType(tabTitles.get(i)) == type) {
                // selectTab changes only the list, so the indicator is moved here as well.
                magicIndicator.onPageSelected(i);
                selectTab(i);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("AllContactSearchActivity handleExtensionChange %d", event.getType());
        // Only a running search is repeated, so the new extension data reaches the rows shown.
        if (!TextUtils.isEmpty(keyword)) {
            directory.doSearchOperation(keyword, SettingsManager.getInstance().isPagedSearch() ? 2 : 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMobileChange(MobileChangeEvent event) {
        Logger.info("AllContactSearchActivity handleMobileChange");
        // Unlike the extension event, this one first calls notifyData on the directory, ahead of
        // any new search.
        directory.notifyData();
        if (!TextUtils.isEmpty(keyword)) {
            directory.doSearchOperation(keyword, SettingsManager.getInstance().isPagedSearch() ? 2 : 1);
        }
    }

    /** Contacts the PBX found for the keyword are added to those found already. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchEvent event) {
        // The keyword is passed as a supplier, so it is read when the directory handles the
        // result, not when the event arrives.
        directory.addRemoteResult(event, () -> keyword);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(PbxPermissionEvent event) {
        Logger.info("AllContactSearchActivity handlePbxPermissionEvent %d", event.getType());
        // The tabs are rebuilt before the search, so hasMessageTab already sees a newly allowed or
        // removed message tab.
        buildTabs();
        search();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The directory this page searches: extensions (with permission 4), phone contacts, and the
     * company and personal contacts (with permission 5; on the PBX itself when it searches
     * remotely), matching their remarks too.
     */
    private static class AllContactSearch extends BaseContactDirectory {
        @Override
        public List<AlphaListItem> searchContactsFromDB(String text) {
            SettingsManager settings = SettingsManager.getInstance();
            // Without PBX contacts the company and personal contacts are not searched at all.
            if (!settings.isContactsEnabled()) {
                return null;
            }
            // A remote search uses the phone book when it is enabled and otherwise searches
            // everything; without remote search the local data is searched.
            if (settings.isRemoteSearch()) {
                return settings.isPhoneBookEnabled() ? settings.searchByPhoneBook(text) : settings.searchAll(text);
            }
            return settings.searchLocal(text);
        }

        @Override
        public boolean isFilterExtension() {
            return PermissionManager.getInstance().hasPermission(4);
        }

        @Override
        public boolean isFilterContacts() {
            return SettingsManager.getInstance().isContactsEnabled();
        }

        @Override
        public boolean isSearchRemark() {
            return true;
        }
    }

    /** The rows of every kind, each drawn by the provider of its item type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class SearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> {
        // Each provider draws the rows of its own item type; getItemType below returns the type
        // stored on the row to pick the provider.
        SearchAdapter(AllContactSearchActivity activity) {
            addItemProvider((BaseItemProvider) new ExtensionAdapter2(1));
            addItemProvider((BaseItemProvider) new MobileContactAdapter(1));
            addItemProvider((BaseItemProvider) new ContactAdapter(1));
            addItemProvider((BaseItemProvider) new MessageSearchAdapter(true));
            // The "show more" provider gets the activity so its rows can call showMore.
            addItemProvider((BaseItemProvider) new ShowMoreAdapter(activity));
        }

        @Override
        protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
            return data.get(position).getItemType();
        }
    }
}
