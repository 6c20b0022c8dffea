/*
 * Shows the server-side call-log records in a pull-to-refresh recycler list, with a header that
 * picks the record type, a clear or delete button, and paged loading. The records are held by the
 * CdrOnlineManager singleton. Refresh, load-more, retry and header selection only start its
 * asynchronous work. The list is redrawn from the manager's cache when a CdrOnlineChangeEvent
 * arrives on the main thread. The fragment is subscribed to EventBus only between onResume and
 * onPause, and both of those use the views and adapter that findView assigns.
 */
package com.jaltalin.linkus.business.calllog.online.dial;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import agent.api.AgentQueueManager;
import agent.api.AgentStatusEvent;

import calllog.online.CdrOnlineManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.calllog.online.dial.manage.CdrOnlineManageActivity;
import com.jaltalin.linkus.business.main.directory.DiffSortCallback;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import event.CdrOnlineChangeEvent;
import event.RefreshEvent;

import app.extension.sync.ExtensionStatusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import loadmore.CustomLoadMoreView;

import log.Logger;

import app.call.LoginManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.manager.ErrorReporter;

import app.task.TaskPoolManager;

public class CdrOnlineFragment extends BaseTabFragment {
    private TextView deleteText;
    private TextView selectHeaderText;
    private VerticalRecyclerView recyclerView;
    private TrackRefreshLayout refreshLayout;

    private CdrOnlineAdapter adapter;

    public CdrOnlineFragment() {
        super(R.layout.fragment_call_log);
    }

    /**
     * The adapter is created before the setup helpers, because setupLoadMore works on
     * adapter.getLoadMoreModule(). The DiffSortCallback set here is what setDiffNewData in
     * refreshList uses to compare old and new rows.
     */
    @Override
    public void findView(View view) {
        selectHeaderText = view.findViewById(R.id.tv_select_header);
        deleteText = view.findViewById(R.id.tv_cdr_delete);

        recyclerView = view.findViewById(R.id.rv);
        adapter = new CdrOnlineAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setDiffCallback(new DiffSortCallback());
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());

        refreshLayout = view.findViewById(R.id.trl_cdr);

        updateDeleteButton();
        setupRefresh();
        setupSelectHeader();
        setupLoadMore();
    }

    private void setupSelectHeader() {
        selectHeaderText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The options come from CdrOnlineManager. Each option's value is cast to Integer
                // and stored as the record type, so every option must carry an Integer value.
                List<GroupItem> items = CdrOnlineManager.getInstance().getFilterItems();
                new popup.Popup.PopupBuilder(v.getContext())
                        .s(false)
                        .m(true)
                        .q(true)
                        .i(new GroupPopupView(v.getContext(), items, position -> {
                            int titleResId = items.get(position).getTitleRes();
                            selectHeaderText.setText(titleResId);
                            int cdrType = (Integer) items.get(position).getValue();
                            CdrOnlineManager.getInstance().setCdrType(cdrType);
                            // The delete button is re-evaluated after a type change because its
                            // action depends on the current record type.
                            refreshLayout.g(false);
                            updateDeleteButton();
                        })).H();
            }
        });
    }

    private void updateDeleteButton() {
        // The clear-all confirmation is used when the server API is older than 21 or the record
        // type is 2 or below. Otherwise the button opens the management screen. For example, type
        // 3 on API 21 shows the delete label and starts CdrOnlineManageActivity.
        if (!LoginManager.getInstance().isApiVersion21OrLater() || CdrOnlineManager.getInstance().getCdrType() <= 2) {
            deleteText.setText(R.string.calls_calllogs_clear);
            deleteText.setOnClickListener(this::confirmClearAll);
            return;
        }
        deleteText.setText(R.string.public_delete);
        deleteText.setOnClickListener(this::openManageActivity);
    }

    private void setupLoadMore() {
        // Loading fires automatically at the end of the list, but not while the first page does
        // not fill the screen. The listener only starts CdrOnlineManager.loadMoreAsync. The
        // load-more state is settled later in switchStateView through loadMoreComplete,
        // loadMoreEnd or loadMoreFail.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(CdrOnlineFragment::loadMoreCdr);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private static void loadMoreCdr() {
        CdrOnlineManager.getInstance().loadMoreAsync();
    }

    private void setupRefresh() {
        // A pull to refresh first clears the manager's cached records and then starts a full
        // server sync.
        refreshLayout.setOnRefreshListener(new me.dkzwm.widget.srl.a_2() {
            @Override
            public void b() {
                CdrOnlineManager.getInstance().clearCache();
                CdrOnlineManager.getInstance().syncFromServerAsync();
            }
        });
        // The track-touch callback posts a RefreshEvent on the default EventBus.
        refreshLayout.setTrackTouch(() -> postCdrChange());
    }

    private static void postCdrChange() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void openManageActivity(View v) {
        CdrOnlineManageActivity.start(activity);
    }

    private void confirmClearAll(View v) {
        // The message differs when the queue agent view is shown. Only the OK button has an
        // action, and that action runs runClearAll.
        DialogUtils.showConfirmDialog(activity, 0, AgentQueueManager.getInstance().isQueueAgentShown() ? R.string.cdr_tip_clear_all_without_queue_confirm : R.string.cdr_tip_clear_all_confirm, R.string.public_ok, R.string.public_cancel, CdrOnlineFragment::runClearAll, null, true);
    }

    private static void runClearAll(DialogInterface dialog, int which) {
        // The deletion runs as a FutureTask on the data-sync pool rather than on the UI thread.
        // deleteAllCdr returns Void so that it can serve as the task's Callable.
        FutureTask<Void> clearTask = new FutureTask<>(CdrOnlineFragment::deleteAllCdr);
        TaskPoolManager.getInstance().submitDataSync(clearTask);
    }

    private static Void deleteAllCdr() throws Exception {
        // Failures are reported rather than rethrown. removeDataSyncTask sits in finally, so it
        // runs whether the delete succeeds or throws.
        try {
            CdrOnlineManager.getInstance().deleteAllCdr();
        } catch (Exception e) {
            ErrorReporter.report(e, "deleteAllCdr");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAgentStatusEvent(AgentStatusEvent event) {
        Logger.info("handleAgentStatusEvent CdrOnlineFragment");
        selectHeaderText.setText(CdrOnlineManager.getInstance().getTitleResId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCdrOnlineChange(CdrOnlineChangeEvent event) {
        Logger.info("cdrOnlineChangeEvent result=%d", event.getResult());
        // The list and the header title are both reloaded from CdrOnlineManager on every change
        // event.
        refreshList();
        selectHeaderText.setText(CdrOnlineManager.getInstance().getTitleResId());
    }

    private static void postRefreshEvent(View v) {
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void retryLoad(View v) {
        // The retry view is removed first so that switchStateView can set a fresh empty or retry
        // view once the new sync result arrives.
        adapter.removeEmptyView();
        refreshLayout.g(false);
        CdrOnlineManager.getInstance().syncFromServerAsync();
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void refreshList() {
        // The cast requires copyList to return an ArrayList or null.
        List<AlphaListItem> dataList = (ArrayList<AlphaListItem>) CollectionUtils.copyList(CdrOnlineManager.getInstance().getAllCache());
        // The method bails out without touching the view only when there is no list and the sync
        // state is negative. A null list with a state of 0 goes on to setList and shows the empty
        // view. A null list with a positive state shows the retry view.
        if (dataList == null && CdrOnlineManager.getInstance().getSyncState() < 0) {
            return;
        }

        // Lists of more than 15 items go through setDiffNewData so that DiffSortCallback works out
        // the row changes. Smaller lists are swapped in whole with setList. For example, 16
        // records are diffed while 15 are replaced outright.
        if (CollectionUtils.isNotEmpty(dataList) && dataList.size() > 15) {
            adapter.setDiffNewData(dataList);
        } else {
            adapter.setList(dataList);
        }

        switchStateView(dataList);
    }

    private void switchStateView(List<AlphaListItem> dataList) {
        // A sync state of 0 counts as success; any other value counts as failure.
        int syncState = CdrOnlineManager.getInstance().getSyncState();
        if (refreshLayout.Z()) {
            refreshLayout.v0();
        }

        // Footers are removed first, so repeated calls never stack a second end-of-list footer.
        adapter.removeAllFooterView();

        boolean hasData = CollectionUtils.isNotEmpty(dataList);
        int count = hasData ? dataList.size() : 0;
        boolean isEnd = CdrOnlineManager.getInstance().isLastPage();
        boolean isSuccessful = syncState == 0;
        Logger.debug("CdrOnlineFragment switchStateView count=%d, isEnd=%b, isSuccessful=%b", count, isEnd, isSuccessful);

        // There are five outcomes. Success with data on the last page ends load-more and adds the
        // item_empty footer. Success with more pages completes load-more and re-enables it.
        // Success with no data shows an empty view whose tap posts a RefreshEvent. Failure with
        // data marks load-more failed and keeps the rows. Failure with no data shows a retry view
        // wired to retryLoad.
        if (isSuccessful) {
            if (count > 0) {
                if (isEnd) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);

                    View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, recyclerView, false);
                    // The footer is attached in a posted runnable, so it is added on a later pass
                    // of the main message loop, after loadMoreEnd.
                    recyclerView.post(() -> addFooterView(footerView));
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete();
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                }
            } else {
                View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cdr_empty, recyclerView, false);
                adapter.setEmptyView(emptyView);
                emptyView.setOnClickListener(CdrOnlineFragment::postRefreshEvent);
            }
        } else {
            if (count > 0) {
                adapter.getLoadMoreModule().loadMoreFail();
            } else {
                View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cdr_retry, recyclerView, false);
                adapter.setEmptyView(emptyView);
                emptyView.setOnClickListener(this::retryLoad);
            }
        }
    }

    private void addFooterView(View footerView) {
        // Index 0 places this view as the first footer.
        adapter.setFooterView(footerView, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        selectHeaderText.setText(CdrOnlineManager.getInstance().getTitleResId());
        ExtensionStatusManager.getInstance().startStatusObserve();
        // With an empty cache the refresh layout is triggered. Otherwise the cached records are
        // drawn at once.
        if (!CollectionUtils.isNotEmpty(CdrOnlineManager.getInstance().getAllCache())) {
            refreshLayout.g(true);
        } else {
            refreshList();
        }
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        // onPause unregisters, which keeps the pair balanced.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes onResume: it stops status observation and event delivery. It also removes
        // footers so that switchStateView can add them again cleanly after the next resume.
        ExtensionStatusManager.getInstance().stopStatusObserve();
        EventBus.getDefault().unregister(this);
        if (refreshLayout.Z()) {
            refreshLayout.v0();
        }
        adapter.removeAllFooterView();
    }
}
