/*
 * Shows one tab of conference contact search results and turns taps into conference member
 * selections, or into calls once forTab has been applied. The parent search fragment pushes data
 * and status through updateResults. The values are kept so that refreshList and the state view can
 * redraw them. setupWithConference or forTab must run before findView, because findView builds the
 * adapter from contactType and showAsTab. Selection state is held by SelectionManager. Changes are
 * announced with MultiSelectChangeEvent, which makes every registered result fragment redraw.
 * Route choices and agent results arrive over EventBus and are matched on contactType.
 */
package com.jaltalin.linkus.business.main.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brand.CallDialogs;
import app.call.CallManager;
import app.call.RouteManager;
import app.extension.sync.ExtensionStatusManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.business.main.directory.BaseContactDirectory;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.BaseSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.RouteModel;

import settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import event.AgentEvent;
import event.MultiSelectChangeEvent;
import event.RouteEvent;

import loadmore.CustomLoadMoreView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import selection.SelectionManager;
import log.Logger;

/**
 * 搜索结果列表
 */
@SuppressLint("ClickableViewAccessibility")
public class CContactSearchResultFragment extends BaseTabFragment {
    /**
     * True means conference selection mode. forTab sets it to false so that taps place calls. It
     * is also passed to the adapter as its showPoint flag.
     */
    private boolean showAsTab = true;
    private RecyclerView recyclerView;
    private CContactSearchAdapter contactAdapter;
    private String searchKeyword;
    /**
     * The tab's item type. It decides load-more behaviour, which RouteEvent or AgentEvent this
     * fragment handles, the P-series state handling and extension status observation.
     */
    private int contactType;
    /**
     * The list last given to updateResults. refreshList sets it on the adapter again after
     * selection changes.
     */
    private ArrayList<AlphaListItem> sourceData;
    private AlphaListItem selectedContact;
    private BaseContactDirectory searchCallback;
    /**
     * The number of the contact now being handled. It stays pending across the route and agent
     * steps until toggleSelectContact or clearPending resets it.
     */
    private String dialedNumber;
    /**
     * This and the next two fields are kept from updateResults, so that refreshList can call
     * updateStateView with the same search status.
     */
    private int partyNumberStatus;
    private int searchType;
    private boolean extensionStatus;

    /**
     * Set only in onAgentEvent. Otherwise it is null, so add and update receive null for both
     * extra numbers.
     */
    private String relatedExtensionNumber;
    private String transferredNumber;
    /**
     * Set by forTab. The value 0 makes calls and dial menus direct.
     */
    private int selectMode;
    /**
     * Remaining member slots, equal to 9 minus the members the conference already has.
     */
    private int numberLimit;


    public CContactSearchResultFragment() {
        super(R.layout.fragment_contact_search_result);
    }


    /**
     * Runs after every add, update or duplicate outcome, so numbers from one pick never carry over
     * into the next.
     */
    private void clearPending() {
        dialedNumber = null;
        relatedExtensionNumber = null;
        transferredNumber = null;
    }

    /**
     * Types 5 and 4 enable load more (and auto load) only when paged search is on; every other case passes
     * false. The loadMore callback is attached for every type.
     */
    private void setupLoadMore() {
        if (contactType == 5 || contactType == 4) {
            if (SettingsManager.getInstance().isPagedSearch()) {
                contactAdapter.getLoadMoreModule().setEnableLoadMore(true);
                contactAdapter.getLoadMoreModule().setAutoLoadMore(true);
            } else {
                contactAdapter.getLoadMoreModule().setEnableLoadMore(false);
                contactAdapter.getLoadMoreModule().setAutoLoadMore(false);
            }
        } else {
            contactAdapter.getLoadMoreModule().setEnableLoadMore(false);
            contactAdapter.getLoadMoreModule().setAutoLoadMore(false);
        }
        // The listener is attached in every mode. Turning off not-full-page loading stops a short
        // list from requesting a second page right away.
        contactAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);
        contactAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadMore() {
        // Asks the presenter given in updateResults for the next page.
        searchCallback.loadMoreContacts();
    }

    /**
     * Retry runs the stored keyword again with the same mode rule as the parent: 2 for paged
     * search, 1 otherwise.
     */
    private void retrySearch(View v) {
        showLoadingView();
        if (SettingsManager.getInstance().isPagedSearch()) {
            searchCallback.doSearchOperation(searchKeyword, 2);
        } else {
            searchCallback.doSearchOperation(searchKeyword, 1);
        }
    }

    private boolean onListTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(activity);
        // Returning false lets the list still scroll after the keyboard is hidden.
        return false;
    }

    private boolean onStateTouch(View v, MotionEvent event) {
        closeKeyboard();
        return false;
    }

    @Override
    public void findView(View v) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = v.findViewById(R.id.rv_data);
        // showAsTab goes in as showPoint and contactType as the route type. Routing is enabled
        // only for type 5.
        contactAdapter = new CContactSearchAdapter(showAsTab, contactType, contactType == 5);
        contactAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(contactAdapter);
        stateView = StateView.h(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        contactAdapter.setOnItemClickListener((adapter, view, position) -> {
            selectedContact = (AlphaListItem) adapter.getItem(position);
            // An Integer tag marks a show-more row. Its value is the tab the parent search
            // fragment switches to, and the tap does nothing else.
            if (selectedContact.getTag() instanceof Integer) {
                int from = (int) selectedContact.getTag();
                ((BaseSearchFragment) getParentFragment()).selectTab(from);
                return;
            }
            // 处理非会议入口搜索
            if (!showAsTab) {
                dialedNumber = selectedContact.getNumber();
                KeyboardUtils.hideKeyboard(activity);
                // In a multiparty call the number is added to that call. Otherwise a new call
                // starts, which is direct when selectMode is 0.
                if (CallManager.getInstance().isMultiParty()) {
                    CallManager.getInstance().makeMultipartyCall(dialedNumber, "", "", activity);
                } else {
                    CallManager.getInstance().startCall(activity, dialedNumber, "", "", selectMode == 0);
                }
                return;
            }

            // 处理会议室的联系人点击事件
            if (SelectionManager.getInstance().isLocked(selectedContact)) {
                showToast(R.string.conference_tip_select);
            } else if (SelectionManager.getInstance().isExcluded(selectedContact)) {
                // 不做操作
            } else {
                if (SelectionManager.getInstance().isSelected(selectedContact)) {
                    SelectionManager.getInstance().remove(selectedContact);
                } else {
                    if (isReachLimit()) {
                        Logger.info("达到会议室成员9人限制");
                        showToast(R.string.conference_tip_reach_limit);
                        return;
                    }
                    dialedNumber = selectedContact.getNumber();
                    toggleSelectContact();
                }
                EventBus.getDefault().post(new MultiSelectChangeEvent());
                // Redraws this tab's rows from sourceData.
                refreshList();
            }
        });

        recyclerView.setOnTouchListener(this::onListTouch);
        setupLoadMore();
    }

    /**
     * If the contact is already known and selected, its numbers are updated. If it is known but
     * not selected, a duplicate toast is shown. If it is new, it is added with the pending
     * numbers. Every branch clears the pending values.
     */
    private void toggleSelectContact() {
        if (SelectionManager.getInstance().contains(selectedContact)) {
            // 目前选择的
            if (SelectionManager.getInstance().isSelected(selectedContact)) {
                SelectionManager.getInstance().update(selectedContact, dialedNumber, relatedExtensionNumber, transferredNumber);
                EventBus.getDefault().post(new MultiSelectChangeEvent());
                clearPending();
            } else {
                clearPending();
                showToast(R.string.conference_contact_duplicate);
            }
        } else {
            // 没有选择的加入
            SelectionManager.getInstance().add(selectedContact, dialedNumber, relatedExtensionNumber, transferredNumber);
            EventBus.getDefault().post(new MultiSelectChangeEvent());
            clearPending();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRouteSelectEvent(RouteEvent event) {
        // Only the tab whose type matches the event handles it, so the position indexes this
        // fragment's own adapter data.
        if (contactType != event.getType()) {
            return;
        }

        int position = event.getPosition();
        selectedContact = contactAdapter.getItem(position);
        dialedNumber = selectedContact.getNumber();

        if (showAsTab) {
            // The route dialog belongs to the grandparent fragment. This fragment must therefore
            // sit inside the search fragment, which sits inside ConferenceContactsMainFragment.
            ConferenceContactsMainFragment parentFragment = (ConferenceContactsMainFragment) getParentFragment().getParentFragment();
            List<RouteModel> routes = RouteManager.getInstance().buildRouteList(activity);
            parentFragment.showRouteDialog(selectedContact, routes);
        } else {
            // 封装DOD ROUTE 拨打逻辑
            boolean toDirect = selectMode == 0;
            // Dial choices are shown when DOD is enabled and either a multiparty call is active or
            // the call is direct. Every other case shows the prefix menu.
            if (DodManager.getInstance().isEnabled() && (CallManager.getInstance().isMultiParty() || toDirect)) {
                CallDialogs.showDialChoices(activity, dialedNumber, true);
            } else {
                CallDialogs.showPrefixMenu(activity, dialedNumber, toDirect);
            }
        }
    }

    private boolean isReachLimit() {
        int selected = SelectionManager.getInstance().getCount();
        // With numberLimit 3, a count of 3 already counts as reaching the limit.
        return selected >= numberLimit;
    }

    /**
     * Stores every value first, so refreshList can redraw later. Before findView has created the
     * adapter, the values are only stored.
     */
    public void updateResults(String keyword, ArrayList<AlphaListItem> unfilteredList, BaseContactDirectory callback, int tye, int partyNumberStatus, int searchType, boolean extensionStatus) {
        this.searchKeyword = keyword;
        this.sourceData = unfilteredList;
        this.searchCallback = callback;
        this.contactType = tye;
        this.partyNumberStatus = partyNumberStatus;
        this.searchType = searchType;
        this.extensionStatus = extensionStatus;
        if (contactAdapter != null) {
            contactAdapter.setData(unfilteredList);
            contactAdapter.notifyDataSetChanged();
            updateStateView(tye, partyNumberStatus, searchType, extensionStatus);
        }
    }

    void refreshList() {
        if (contactAdapter != null) {
            contactAdapter.setData(sourceData);
            contactAdapter.notifyDataSetChanged();
            updateStateView(contactType, partyNumberStatus, searchType, extensionStatus);
        }
    }

    private void updateStateView(int tabType, int partyNumberStatus, int searchType, boolean extensionStatus) {
        int dataSize = contactAdapter.getData().size();

        // The plain empty-or-data switch is used unless P-series and paged search are both on and
        // the tab type is neither 0 nor 1.
        if (!SettingsManager.getInstance().isPSeries() || !SettingsManager.getInstance().isPagedSearch() || tabType == 0 || tabType == 1) {
            // 正常切换stateView
            showEmptyOrData(dataSize);
        } else {
            // 切换P系列的stateView
            switchPSeriesState(dataSize, partyNumberStatus, searchType, extensionStatus);
        }
    }

    private void switchPSeriesState(int dataSize, int partyNumberStatus, int searchType, boolean extensionStatus) {
        // 移除查询失败 重试 footer
        contactAdapter.removeAllFooterView();
        // searchType 0 with party status 0 means the search is finished. When extensionStatus is
        // set, load more ends, passing true only for type 5; otherwise loading stays enabled.
        if (searchType == 0 && partyNumberStatus == 0) {
            showEmptyOrData(dataSize);
            if (extensionStatus) {
                contactAdapter.getLoadMoreModule().loadMoreEnd(contactType == 5);
            } else {
                contactAdapter.getLoadMoreModule().setEnableLoadMore(true);
            }
            Logger.debug("switchPSeriesStateView 分次搜索成功");
        } else if (searchType == 0 && partyNumberStatus != 0) {
            Logger.debug("switchPSeriesStateView 分次搜索,第一次返回结果");
            contactAdapter.getLoadMoreModule().setEnableLoadMore(false);
            showDataView();
            // The footer is added only when no load is running and no footer exists, so repeated updates
            // do not stack footers.
            if (!contactAdapter.getLoadMoreModule().isLoading() && contactAdapter.getFooterLayoutCount() == 0) {
                View loadVie = inflater.inflate(R.layout.custom_view_load_more, recyclerView, false);
                contactAdapter.addFooterView(loadVie);
            }
        } else if (searchType != 0 && partyNumberStatus == 0) {
            Logger.debug("switchPSeriesStateView 在线搜索失败");
            contactAdapter.getLoadMoreModule().setEnableLoadMore(true);
            if (dataSize == 0) {
                setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, this::retrySearch);
            } else {
                contactAdapter.getLoadMoreModule().loadMoreFail();
                showToast(R.string.contacts_data_error);
            }
        } else {
            Logger.debug("switchPSeriesStateView 暂时不存在这种情况");
        }
    }

    private void showEmptyOrData(int dataSize) {
        // The empty state applies only with a non-empty keyword. An empty keyword with no rows
        // shows the data view. The empty branch also makes touching the state view close the
        // keyboard.
        if (dataSize <= 0 && !TextUtils.isEmpty(searchKeyword)) {
            stateView.o().setOnTouchListener(this::onStateTouch);
        } else {
            showDataView();
        }
    }

    CContactSearchResultFragment setupWithConference(int type, ConferenceModel conferenceModel) {
        contactType = type;
        // 设置人数限制 9人会议室 已存在人数
        int exists = conferenceModel.getMemberList().size();
        // For example, 2 existing members give a numberLimit of 7.
        numberLimit = 9 - exists;
        return this;
    }

    public CContactSearchResultFragment forTab(int tabType, int selectMode) {
        this.contactType = tabType;
        // Switches taps and route events to calling.
        this.showAsTab = false;
        this.selectMode = selectMode;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("CContactSearchResultFragment handleMultiSelectChange");
        // Runs for every selection change, including the ones this fragment posts itself.
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgentEvent(AgentEvent event) {
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();

        // Only request code 3 with an OK result, "from_conference" equal to 5 and a picker tab
        // equal to this contactType is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            int from = data.getIntExtra("from_conference", 0);

            int pickerTab = data.getIntExtra("from_conference_result", -1);
            if (from == 5 && pickerTab == contactType) {
                relatedExtensionNumber = data.getStringExtra("number");
                // Builds the transferred number from dialedNumber, left by the earlier tap or
                // route event, and the chosen extension. It then adds or updates the contact taken
                // from the intent.
                transferredNumber = AppSdk3.getNewNumber(dialedNumber, relatedExtensionNumber);
                selectedContact = IntentUtils.getFromIntent(data, "data", AlphaListItem.class);
                toggleSelectContact();
                refreshList();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Extension status is observed only for types 5 and 0, and only while the fragment is
        // resumed.
        if (contactType == 5 || contactType == 0) {
            ExtensionStatusManager.getInstance().stopStatusObserve();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contactType == 5 || contactType == 0) {
            ExtensionStatusManager.getInstance().startStatusObserve();
        }
    }
}
