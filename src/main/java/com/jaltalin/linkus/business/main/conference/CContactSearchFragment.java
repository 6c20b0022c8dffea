/*
 * Runs contact search for picking conference members. It builds one result tab per search tab
 * type, sends each trimmed keyword to a SearchPresenter and spreads the presenter's combined
 * result over those tabs. Empty keywords and keywords that fail the phone-number check go to the
 * contact search; the rest go to the external search. Both kinds of result come back through
 * filterComplete. EventBus events re-run or refresh the search. The keyword is saved to App on
 * pause and cleared on destroy, so a new instance can restore it in findView.
 */
package com.jaltalin.linkus.business.main.conference;

import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import helper.BrandUtils;
import app.call.LoginManager;
import app.task.TaskPoolManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceModel;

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

public class CContactSearchFragment extends BaseSearchFragment implements DirectoryFilterListener {
    public CContactSearchFragment self = this;

    /* ------------------------------------------------------------------------------------------ */

    private SearchPresenter searchPresenter;

    /**
     * Tab types in display order. tabFragments is built in the same order, so the index
     * getPageIndex returns for a type is also the index of that type's fragment.
     */
    private List<Integer> tabTypes;
    private List<BaseTabFragment> tabFragments;

    /**
     * The last trimmed keyword. It is the one searched again after an extension-status change, the
     * one that stale remote results are checked against, and the one saved to App in onPause.
     */
    private String currentSearchKeyword;
    private ConferenceModel conferenceModel;

    /**
     * Read once in initTabs. When false, filterComplete stops after tab types 0 and 1, and the
     * type-4 tab is never filled.
     */
    private boolean pSeriesState;

    public CContactSearchFragment() {
        super(R.layout.fragment_ccontact_search_conference);
    }

    @Override
    public int getSearchHint() {
        return R.string.call_transfer_search;
    }

    @Override
    public void initTabs(MagicIndicator mIndicator, ViewPager2 mViewPager2) {
        pSeriesState = SettingsManager.getInstance().isPSeries();
        tabTypes = LoginManager.getInstance().getSearchTabTitles(false);
        int size = tabTypes.size();
        tabFragments = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // The presenter maps the tab type to the type the result fragment uses.
            // setupWithConference also works out the free member slots from conferenceModel, which
            // findView loads before super.findView runs.
            int searchType = searchPresenter.getItemType(tabTypes.get(i));
            CContactSearchResultFragment searchResultFragment = new CContactSearchResultFragment()
                    .setupWithConference(searchType, conferenceModel);
            tabFragments.add(searchResultFragment);
        }
        BaseFragmentStateAdapter stateAdapter = new BaseFragmentStateAdapter(this, tabFragments);
        // The offscreen limit equals the tab count, so every tab page stays created and can take
        // results even while it is not on screen.
        mViewPager2.setOffscreenPageLimit(size);
        mViewPager2.setAdapter(stateAdapter);
        IndicatorBinder.bind(activity, mIndicator, tabTypes, mViewPager2::setCurrentItem, mViewPager2);
    }

    @Override
    public void onTextChanged(CharSequence keyword, int start, int before, int count) {
        // Trimming means leading or trailing spaces change neither the search route nor the text
        // searched.
        currentSearchKeyword = keyword.toString().trim();
        searchCurrentKeyword();
    }

    private void searchCurrentKeyword() {
        // An empty keyword also takes the contact-search branch. Paged search uses mode 2 and
        // unpaged search uses mode 1, for example "anna" gives doSearchOperation("anna", 1) when
        // paging is off. A keyword that passes isPhoneNumber goes to searchExternal instead.
        if (TextUtils.isEmpty(currentSearchKeyword)
                || !InputFilterFactory.isPhoneNumber(currentSearchKeyword)) {
            Logger.info("会议室搜索联系人!" + currentSearchKeyword);
            if (SettingsManager.getInstance().isPagedSearch()) {
                searchPresenter.doSearchOperation(currentSearchKeyword, 2);
            } else {
                searchPresenter.doSearchOperation(currentSearchKeyword, 1);
            }
        } else {
            Logger.info("会议室搜索联系人 外部!" + currentSearchKeyword);
            searchPresenter.searchExternal(currentSearchKeyword);
        }
    }

    @Override
    public void findView(View v) {
        // The presenter must exist, with this fragment as its listener, before super.findView
        // builds the tabs, because initTabs calls searchPresenter.getItemType.
        searchPresenter = new SearchPresenter();
        searchPresenter.initData();
        searchPresenter.setOnFilterCompleteListener(this);
        if (activity instanceof CallContainerActivity) {
            BrandUtils.apply(activity);
        }

        // The guard stops this instance from being registered twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The conference model comes from the "data" bundle entry. Without arguments it stays
        // null.
        if (getArguments() != null) {
            conferenceModel = IntentUtils.getFromBundle(getArguments(), "data", ConferenceModel.class);
        }
        // The cast requires the parent fragment to be a ConferenceContactsMainFragment.
        refreshParentTabs();
        super.findView(v);
        // Restores the keyword an earlier instance saved in onPause.
        if (!TextUtils.isEmpty(App.getInstance().getAppKey())) {
            setSearchVal(App.getInstance().getAppKey());
        }
    }

    /**
     * One SearchResult carries the status for every tab: start is the party-number status, end is
     * the search type and expanded is the extension status. Tab 0 always gets the show-more
     * summary as type 5. The type-0 and type-1 tabs get items of that item type, and the type-4
     * tab is filled only in P-series mode. All tabs show the same keyword.
     */
    @Override
    public void filterComplete(SearchResult result) {
        // The cast requires getItems to return an ArrayList.
        ArrayList<AlphaListItem> unfiltered = (ArrayList<AlphaListItem>) result.getItems();
        int partyNumberStatus = result.getStart();
        int searchType = result.getEnd();
        boolean extensionStatus = result.isExpanded();

        // 0是显示更多分组
        CContactSearchResultFragment resultFg = (CContactSearchResultFragment) tabFragments.get(0);
        // The summary rows are built from the full result and the tab list, so tab 0 can link to
        // the other tabs.
        ArrayList<AlphaListItem> moreFilterResult = searchPresenter.getShowMoreFilterResult(unfiltered, tabTypes);
        resultFg.updateResults(currentSearchKeyword, moreFilterResult, searchPresenter, 5, partyNumberStatus, searchType, true);

        int index = searchPresenter.getPageIndex(0, tabTypes);
        resultFg = (CContactSearchResultFragment) tabFragments.get(index);
        ArrayList<AlphaListItem> extensionFilter = filterByType(unfiltered, 0);
        resultFg.updateResults(currentSearchKeyword, extensionFilter, searchPresenter, 0, partyNumberStatus, searchType, extensionStatus);

        index = searchPresenter.getPageIndex(1, tabTypes);
        resultFg = (CContactSearchResultFragment) tabFragments.get(index);
        ArrayList<AlphaListItem> externFilter = filterByType(unfiltered, 1);
        resultFg.updateResults(currentSearchKeyword, externFilter, searchPresenter, 1, partyNumberStatus, searchType, extensionStatus);
        if (!pSeriesState) {
            return;
        }

        index = searchPresenter.getPageIndex(4, tabTypes);
        resultFg = (CContactSearchResultFragment) tabFragments.get(index);
        ArrayList<AlphaListItem> sbcExtension = filterByType(unfiltered, 4);
        resultFg.updateResults(currentSearchKeyword, sbcExtension, searchPresenter, 4, partyNumberStatus, searchType, extensionStatus);
    }


    /**
     * Contact data is refreshed for every extension change. Only type 4, which the log names
     * extStatus, runs the current search again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("会议搜索页面 handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        searchPresenter.notifyData();
        if (event.getType() == 4) {
            searchCurrentKeyword();
        }
    }

    /**
     * Mobile contact changes only refresh presenter data and never run a new search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMobileChange(MobileChangeEvent event) {
        Logger.info("会议搜索页面 handleMobileChange");
        searchPresenter.notifyData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchEvent event) {
        Logger.info("会议室搜索页面 handleRemoteSearchChange");

        SearchResult result = event.getResult();
        // Drops results for a keyword other than the current one, so typing "ann" and then "anna"
        // discards the late "ann" event. Results with a non-zero total are also left alone here;
        // only zero-total results go on to the remote filter.
        if (!Objects.equals(event.getKeyword(), currentSearchKeyword) || result.getTotal() != 0) {
            return;
        }

        // Remote filtering runs on the shared filter executor. Its output reaches filterComplete
        // exactly like a local result.
        new BackgroundTask<Void, Void, SearchResult>() {
            @Override
            protected SearchResult doInBackground(Void... voids) {
                // The event's keyword is the one checked above, whatever is typed meanwhile.
                return searchPresenter.filterContactRemote(result, event.getKeyword());
            }

            @Override
            protected void onPostExecute(SearchResult result) {
                super.onPostExecute(result);
                filterComplete(result);
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getFilterExecutor());
    }


    /**
     * Builds a new list with the items of one item type, in their original order. An empty input
     * gives an empty list.
     */
    private ArrayList<AlphaListItem> filterByType(ArrayList<AlphaListItem> result, int type) {
        ArrayList<AlphaListItem> filteredList = new ArrayList<>();
        for (AlphaListItem item : result) {
            if (item.getItemType() == type) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    public void refreshParentTabs() {
        ConferenceContactsMainFragment parentFragment = (ConferenceContactsMainFragment) getParentFragment();
        parentFragment.showSelectLayout();
        parentFragment.hideSearchLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause saves the keyword before onDestroy runs, so clearing it here means a destroyed
        // search does not restore its text next time.
        App.getInstance().setAppKey("");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().setAppKey(currentSearchKeyword);
    }
}
