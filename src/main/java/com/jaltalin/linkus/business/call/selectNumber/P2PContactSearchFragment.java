/*
 * Contact search page with one tab per search category: typed keywords go to a
 * RemarkContactSearch, and the results it reports are split by item type into per-tab
 * CContactSearchResultFragment pages. findView creates that search manager, sets this page as its
 * filter listener and registers for EventBus, so it has to run before initTabs, typing or events
 * use the manager. Extension and mobile events refresh the manager's data. A remote search event
 * for the current keyword with no hits starts a remote contact filter on a background executor,
 * whose result goes back through filterComplete.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.os.BaseBundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.conference.CContactSearchResultFragment;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.RemarkContactSearch;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.call.LoginManager;

import app.task.TaskPoolManager;

import settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import event.ExtensionChangeEvent;
import event.MobileChangeEvent;
import event.RemoteSearchEvent;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class P2PContactSearchFragment extends BaseSearchFragment implements DirectoryFilterListener {

    /**
     * Read from the "type" argument, defaulting to 0, and handed to every tab fragment; it is
     * separate from each tab's item type.
     */
    private int type;
    private String keyword;
    private RemarkContactSearch searchManager;
    private List<BaseTabFragment> tabFragments;
    private List<Integer> tabTypes;
    /**
     * Set from presence support in initTabs; when false, filterComplete skips the type-4 tab.
     */
    private boolean showAllTabs;

    public P2PContactSearchFragment() {
        super(R.layout.fragment_ccontact_search_p2p);
    }

    /**
     * The second argument is 2 when the phone book is enabled and 1 otherwise; results arrive
     * through filterComplete, the listener registered in findView.
     */
    private void doSearch() {
        if (SettingsManager.getInstance().isPhoneBookEnabled()) {
            searchManager.doSearchOperation(keyword, 2);
        } else {
            searchManager.doSearchOperation(keyword, 1);
        }
    }

    /**
     * Returns a new list holding only items of the given type, in their original order; an empty
     * input gives an empty list.
     */
    private ArrayList<AlphaListItem> filterByType(ArrayList<AlphaListItem> items, int type) {
        ArrayList<AlphaListItem> result = new ArrayList<>();
        for (AlphaListItem item : items) {
            if (item.getItemType() == type) result.add(item);
        }
        return result;
    }

    @Override
    public int getSearchHint() {
        return R.string.public_search;
    }

    @Override
    public void initTabs(MagicIndicator magicIndicator, ViewPager2 vpContent) {
        showAllTabs = SettingsManager.getInstance().isPresenceSupported();
        LoginManager lm = LoginManager.getInstance();
        tabTypes = lm.getSearchTabTitles(false);
        int size = tabTypes.size();
        tabFragments = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            // Each tab title is mapped to an item type by the search manager, and the fragment
            // gets both that item type and this page's type.
            int type = searchManager.getItemType(tabTypes.get(i));
            tabFragments.add(new CContactSearchResultFragment().forTab(type, this.type));
        }
        BaseFragmentStateAdapter stateAdapter = new BaseFragmentStateAdapter(this, tabFragments);
        // The offscreen limit equals the tab count, so every tab page stays created while the user
        // switches tabs.
        vpContent.setOffscreenPageLimit(size);
        vpContent.setAdapter(stateAdapter);
        IndicatorBinder.bind(this.activity, magicIndicator, tabTypes, i -> vpContent.setCurrentItem(i), vpContent);
    }

    @Override
    public void onTextChanged(CharSequence searchText, int start, int before, int count) {
        keyword = searchText.toString();
        doSearch();
    }

    @Override
    public void filterComplete(SearchResult result) {
        // The cast requires the manager to return an ArrayList, or it fails with a
        // ClassCastException.
        ArrayList<AlphaListItem> items = (ArrayList<AlphaListItem>) result.getItems();
        // start and end are passed unchanged to every tab.
        int start = result.getStart(), end = result.getEnd();
        // The first tab gets the manager's combined "show more" list under type 5 with expanded
        // forced to true; the typed tabs below use this flag instead.
        boolean expanded = result.isExpanded();
        ((CContactSearchResultFragment) tabFragments.get(0)).updateResults(
                keyword, searchManager.getShowMoreFilterResult(items, tabTypes), searchManager, 5, start, end, true);
        // getPageIndex looks up the tab position for item type 0 within tabTypes, and that tab
        // receives only type-0 items.
        int index = searchManager.getPageIndex(0, tabTypes);
        ((CContactSearchResultFragment) tabFragments.get(index)).updateResults(
                keyword, filterByType(items, 0), searchManager, 0, start, end, expanded);
        index = searchManager.getPageIndex(1, tabTypes);
        ((CContactSearchResultFragment) tabFragments.get(index)).updateResults(
                keyword, filterByType(items, 1), searchManager, 1, start, end, expanded);
        // Without presence support no type-4 update is made, so only the first tab and the type-0
        // and type-1 tabs are refreshed.
        if (!showAllTabs) return;
        index = searchManager.getPageIndex(4, tabTypes);
        ((CContactSearchResultFragment) tabFragments.get(index)).updateResults(
                keyword, filterByType(items, 4), searchManager, 4, start, end, expanded);
    }

    @Override
    public void findView(View rootView) {
        searchManager = new RemarkContactSearch();
        searchManager.setOnFilterCompleteListener(this);
        searchManager.initData();
        // The isRegistered check keeps a repeated findView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BaseBundle args = getArguments();
        if (args != null) {
            this.type = args.getInt("type", 0);
        }
        // Runs after searchManager and type are set, so anything the base class triggers from here
        // can use them.
        super.findView(rootView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("来电转移和多方通话共用搜索界面 handleExtensionChange");
        searchManager.notifyData();
        // Any extension change refreshes the manager's data, but only event type 4 reruns the
        // current search.
        if (event.getType() == 4) {
            doSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMobileChange(MobileChangeEvent event) {
        Logger.info("来电转移和多方通话共用搜索界面 handleMobileChange");
        searchManager.notifyData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchEvent event) {
        Logger.info("来电转移和多方通话共用搜索界面 handleRemoteSearchChange");
        SearchResult result = event.getResult();
        // Only a result for the keyword still being searched, with a total of zero, starts the
        // remote filter; events for any other keyword are ignored.
        if (Objects.equals(event.getKeyword(), keyword) && result.getTotal() == 0) {
            new BackgroundTask<Void, Void, SearchResult>() {
                @Override
                protected SearchResult doInBackground(Void... voids) {
                    return searchManager.filterContactRemote(result, event.getKeyword());
                }

                @Override
                protected void onPostExecute(SearchResult result) {
                    super.onPostExecute(result);
                    // The remotely filtered result is split into the tabs the same way as a local
                    // search result.
                    filterComplete(result);
                }
            }.executeOnExecutor2(TaskPoolManager.getInstance().getFilterExecutor());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so events stop reaching this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.info("p2p搜索页签:hidden = " + hidden);
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // onPageShown runs each time the fragment becomes visible again, not when it is
            // hidden.
            onPageShown();
        }
    }

}
