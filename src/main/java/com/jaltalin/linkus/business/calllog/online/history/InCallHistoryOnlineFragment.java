/*
 * Shows the online call history list, fed from the CdrOnlineManager cache. Data arrives
 * asynchronously: onResume starts a server sync when the cache is empty and otherwise redraws from
 * the cache at once. Each CdrOnlineChangeEvent, delivered on the main thread, rebuilds the list
 * and then picks the footer or empty view from the manager's sync state. The fragment subscribes
 * only between onResume and onPause, so changes posted while paused show up when the next resume
 * rereads the cache. The views and adapter set in findView are used by the lifecycle and event
 * methods, so they must exist before those run.
 */
package com.jaltalin.linkus.business.calllog.online.history;

import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import calllog.online.CdrOnlineManager;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.DiffSortCallback;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.StatusBarHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import event.CdrOnlineChangeEvent;
import event.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

import loadmore.CustomLoadMoreView;

import log.Logger;

import me.dkzwm.widget.srl.a_2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.extension.sync.ExtensionStatusManager;

public class InCallHistoryOnlineFragment extends BaseFragment {
    private RecyclerView callLogRecyclerView;
    private InCallHistoryOnlineAdapter adapter;
    private TextView selectHeaderText;
    private LinearLayout switchMsgTypeLayout;
    private TrackRefreshLayout refreshLayout;
    /**
     * Read from the "type" argument in findView, 0 when absent, and passed to the adapter's item
     * provider.
     */
    private int type;

    public InCallHistoryOnlineFragment() {
        super(R.layout.fragment_incall_history);
    }

    private void setupSwitchClick() {
        switchMsgTypeLayout.setOnClickListener(this::showGroupPopup);
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // The next page is only requested here; the new rows come back later through
        // CdrOnlineChangeEvent and refreshList.
        adapter.getLoadMoreModule().setOnLoadMoreListener(InCallHistoryOnlineFragment::loadMoreData);
        // While the first page doesn't fill the screen, no further page is requested
        // automatically.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new a_2() {
            // Clearing the cache before the sync means the list rebuilt on the next change event
            // holds only newly synced rows, not old ones with new ones mixed in.
            @Override
            public void b() {
                // 清空本地缓存
                CdrOnlineManager.getInstance().clearCache();
                // 请求刷新
                CdrOnlineManager.getInstance().syncFromServerAsync();
            }
        });
        // Touch tracking on the refresh layout also broadcasts a RefreshEvent.
        refreshLayout.setTrackTouch(InCallHistoryOnlineFragment::postRefreshEvent);
    }

    /**
     * The popup passes the clicked index; the header text and the manager's CDR type both come
     * from the same GroupItem, so they stay in step.
     */
    private void onGroupSelected(List<GroupItem> filterList, int position) {
        int selectFilterTitle = filterList.get(position).getTitleRes();
        selectHeaderText.setText(selectFilterTitle);
        // 设置切换后的call history类型
        int cdrType = (int) filterList.get(position).getValue();
        CdrOnlineManager.getInstance().setCdrType(cdrType);
        // 刷新列表
        refreshLayout.g(false);
    }

    private void showGroupPopup(View view) {
        // The same list is captured by the selection callback, so the index it receives maps back
        // to the item that was displayed.
        List<GroupItem> filterList = CdrOnlineManager.getInstance().getFilterItems();
        new popup.Popup.PopupBuilder(view.getContext())
                .s(false)
                .m(true)
                .q(true)
                .i(new GroupPopupView(view.getContext(), filterList, selected -> onGroupSelected(filterList, selected)))
                .H();
    }

    /**
     * 加载更多数据
     */
    private static void loadMoreData() {
        CdrOnlineManager.getInstance().loadMoreAsync();
    }

    private static void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void onBackClick(View view) {
        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Only broadcasts a RefreshEvent; unlike the retry view it starts no server sync itself.
     */
    private static void onEmptyViewClick(View view) {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Bound to the retry view, which switchStateView installs only when the sync failed and no
     * rows are loaded.
     */
    private void onRetryClick(View v) {
        // 刷新前，移除空视图
        adapter.removeEmptyView();
        // 刷新列表
        refreshLayout.g(false);
        // 请求数据
        CdrOnlineManager.getInstance().syncFromServerAsync();
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Lists of more than 15 rows go through the diff path using the DiffSortCallback set in
     * findView, so only changed rows are redrawn; 15 or fewer, including an empty list, replace
     * the data outright. For example, a cache of 20 rows uses setDiffNewData and one of 10 uses
     * setList.
     */
    private void refreshList() {
        List<AlphaListItem> list = CdrOnlineManager.getInstance().getAllCache();
        Logger.debug("InCallHistoryOnlineFragment refresh list==" + list);
        if (CollectionUtils.isNotEmpty(list) && list.size() > 15) {
            adapter.setDiffNewData((ArrayList<AlphaListItem>) CollectionUtils.copyList(list));
        } else {
            adapter.setList((ArrayList<AlphaListItem>) CollectionUtils.copyList(list));
        }
        switchStateView();
    }

    /**
     * 状态页现实
     */
    private void switchStateView() {
        // 结果判断
        int fetchCdrResult = CdrOnlineManager.getInstance().getSyncState();
        Logger.debug("InCallHistoryOnlineFragment switchStateView fetchCdrResult=%d", fetchCdrResult);

        // 结束下拉刷新
        if (refreshLayout.Z()) {
            refreshLayout.v0();
        }

        // Footers are cleared on every pass so none from an earlier state remains.
        adapter.removeAllFooterView();
        int count = adapter.getData().size();
        boolean lastPage = CdrOnlineManager.getInstance().isLastPage();
        // A sync state of 0 takes the success branch; any other value is handled as a failure.
        if (fetchCdrResult == 0) {
            if (count > 0) {
                if (lastPage) {
                    // With rows loaded and no pages left, the footer switches to its end state,
                    // passing true for the library's hide flag; otherwise load more is reset so
                    // the next scroll asks for another page.
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    // 重置加载更多（显示默认底部、可点击）
                    adapter.getLoadMoreModule().loadMoreComplete();
                    // 重置默认初始状态
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                }
            } else {
                // A successful sync with no rows shows the empty layout, and tapping it broadcasts
                // a refresh.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cdr_empty, callLogRecyclerView, false);
                adapter.setEmptyView(view);
                view.setOnClickListener(InCallHistoryOnlineFragment::onEmptyViewClick);
            }
        } else {
            // On failure, rows already shown stay and only the footer reports the failure; with no
            // rows the retry layout takes their place.
            if (count > 0) {
                adapter.getLoadMoreModule().loadMoreFail();
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cdr_retry, callLogRecyclerView, false);
                adapter.setEmptyView(view);
                view.setOnClickListener(this::onRetryClick);
            }
        }
    }

    /**
     * The type argument is read before the adapter is built because the adapter's provider needs
     * it; the diff callback and load-more view are attached before the listeners that rely on
     * them.
     */
    @Override
    public void findView(View v) {
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type", 0);
        }
        callLogRecyclerView = v.findViewById(R.id.tab_dial_calllog_rv);
        switchMsgTypeLayout = v.findViewById(R.id.ll_switch_msg_type);
        selectHeaderText = v.findViewById(R.id.tv_select_header);
        adapter = new InCallHistoryOnlineAdapter(activity, type);
        callLogRecyclerView.setAdapter(adapter);
        adapter.setDiffCallback(new DiffSortCallback());
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        refreshLayout = v.findViewById(R.id.trl_cdr);
        setupSwitchClick();
        setupRefresh();
        setupLoadMore();
        setupToolbar();
        // In dark mode the status bar takes the toolbar background color; otherwise only the
        // light-mode styling is applied.
        if (ScreenUtils.isDarkMode(activity)) {
            StatusBarHelper.setColor(activity, ContextCompat.getColor(activity, R.color.toolbar_background), 1);
            StatusBarHelper.setDarkMode(activity);
        } else {
            StatusBarHelper.setLightMode(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCdrOnlineChange(CdrOnlineChangeEvent event) {
        Logger.info("cdrOnlineChangeEvent result=%d", event.getResult());
        // The header is reread from the manager before the list is rebuilt.
        selectHeaderText.setText(CdrOnlineManager.getInstance().getTitleResId());
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止状态监听
        ExtensionStatusManager.getInstance().stopStatusObserve();
        // Unsubscribing here stops list updates while the fragment is paused.
        EventBus.getDefault().unregister(this);
        if (refreshLayout.Z()) {
            refreshLayout.v0();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开始状态监听
        ExtensionStatusManager.getInstance().startStatusObserve();
        selectHeaderText.setText(CdrOnlineManager.getInstance().getTitleResId());

        // 第一次加载刷新
        if (!CollectionUtils.isNotEmpty(CdrOnlineManager.getInstance().getAllCache())) {
            // 刷新列表
            refreshLayout.g(false);
            CdrOnlineManager.getInstance().syncFromServerAsync();
        } else {
            refreshList();
        }
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // resume from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setupToolbar() {
        // Back pops this fragment from the activity's back stack.
        setBack(R.drawable.icon_toolbar_back, this::onBackClick);
        setActionBarTitle(R.string.cdr_calllogs);
    }

}
