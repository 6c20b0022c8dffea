/*
 * Lets the user check call records from the online call log and delete them as a batch. The list
 * is drawn from CdrOnlineManager's cache: pull-to-refresh clears and re-syncs it, scrolling near
 * the end loads more, and each CdrOnlineChangeEvent redraws it through refreshList and
 * switchStateView. Checked record ids are kept in selectedIds. Item clicks, the select-all button,
 * refreshList and the delete path through DeleteClickListener and DeleteTask all read or change
 * that list. The delete and select-all labels are recomputed after each change, and events are
 * received only between onResume and onPause.
 */
package com.jaltalin.linkus.business.calllog.online.dial.manage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.calllog.online.vo.CdrOnlineVo;
import com.jaltalin.linkus.business.main.directory.DiffSortCallback;
import com.jaltalin.linkus.databinding.ActivityCdrOnlineManageBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;

import app.extension.sync.ExtensionStatusManager;

import log.Logger;

import loadmore.CustomLoadMoreView;

import java.util.ArrayList;
import java.util.List;

import event.CdrOnlineChangeEvent;
import event.CdrQueuePermissionChangeEvent;
import event.RefreshEvent;

import me.dkzwm.widget.srl.a_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import calllog.online.CdrOnlineManager;

public class CdrOnlineManageActivity extends ToolBarBindingActivity<ActivityCdrOnlineManageBinding> {
    /**
     * Ids of checked records, shared with DeleteClickListener and DeleteTask; it is created in
     * findView and kept across list reloads so checks can be restored.
     */
    List<Integer> selectedIds;
    private TrackRefreshLayout refreshLayout;
    private VerticalRecyclerView recyclerView;
    private CdrOnlineManageAdapter listAdapter;

    public CdrOnlineManageActivity() {
        super(R.string.cdr_queue_manage);
    }

    private static void onEmptyClick(View view) {
        // Tapping the empty page only posts a RefreshEvent.
        EventBus.getDefault().post(new RefreshEvent());
    }

    private static void loadMoreCallback() {
        // Only asks the manager for the next page; the new rows appear when a CdrOnlineChangeEvent
        // triggers refreshList.
        CdrOnlineManager.getInstance().loadMoreAsync();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CdrOnlineManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityCdrOnlineManageBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        selectedIds = new ArrayList<>();
        refreshLayout = getBinding().trlCdr;
        recyclerView = getBinding().rv;
        listAdapter = new CdrOnlineManageAdapter();
        recyclerView.setAdapter(listAdapter);
        // setDiffNewData, used for lists over 15 rows, compares through this callback.
        listAdapter.setDiffCallback(new DiffSortCallback());

        listAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());

        initRefresh();
        initLoadMore();
        setListener();
    }

    private void initLoadMore() {
        listAdapter.getLoadMoreModule().setEnableLoadMore(true);
        listAdapter.getLoadMoreModule().setAutoLoadMore(true);
        listAdapter.getLoadMoreModule().setOnLoadMoreListener(CdrOnlineManageActivity::loadMoreCallback);
        // Load-more is not started on its own while the loaded rows do not fill the screen.
        listAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new a_2() {
            @Override
            public void b() {
                // The selection and the cache are cleared before syncing, so the reloaded list
                // starts with nothing checked.
                selectedIds.clear();
                CdrOnlineManager.getInstance().clearCache();
                CdrOnlineManager.getInstance().syncFromServerAsync();
            }
        });
    }

    /**
     * Counts only deletable rows. Example: 5 rows with 3 deletable and all 3 checked gives
     * totalSize 3 and selectSize 3, so the label becomes cancel-all; with no deletable rows
     * totalSize is 0 and the label stays select-all.
     */
    private void updateSelectAllText(List<AlphaListItem> dataList) {
        int totalSize = 0;
        int selectSize = 0;
        if (CollectionUtils.isNotEmpty(dataList)) {
            for (AlphaListItem time : dataList) {
                if (((CdrOnlineVo) time.getValue()).canDelete()) {
                    totalSize++;
                    if (time.isChecked()) {
                        selectSize++;
                    }
                }
            }
        }

        if (totalSize > 0 && totalSize == selectSize) {
            getBinding().tvCdrSelectAll.setText(R.string.cdr_queue_cancel_all);
        } else {
            getBinding().tvCdrSelectAll.setText(R.string.public_seclect_all);
        }
    }

    /**
     * Package-private so DeleteTask can call it. Example: with ids 7 and 9 selected, the label is
     * the delete string followed by ":2" and the button is clickable in red_6; an empty selection
     * gives the plain label in red_3 with clicks off.
     */
    final void refreshDeleteButton() {
        if (selectedIds.isEmpty()) {
            getBinding().tvDelete.setClickable(false);
            getBinding().tvDelete.setText(R.string.public_delete);
            getBinding().tvDelete.setTextColor(ContextCompat.getColor(context, R.color.red_3));
        } else {
            getBinding().tvDelete.setClickable(true);
            String suffix = getString(R.string.public_delete) + ":" + selectedIds.size();
            getBinding().tvDelete.setText(suffix);
            getBinding().tvDelete.setTextColor(ContextCompat.getColor(context, R.color.red_6));
        }

    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        if (item != null && item.getValue() != null) {
            if (item.getValue() instanceof CdrOnlineVo) {
                CdrOnlineVo vo = (CdrOnlineVo) item.getValue();

                // Only deletable CdrOnlineVo rows toggle; other rows are still redrawn and the
                // button refreshed, which leaves them unchanged.
                if (vo.canDelete()) {
                    if (item.isChecked()) {
                        item.setChecked(false);
                        // The Integer cast calls List.remove(Object), so the id value is removed
                        // and not read as an index.
                        selectedIds.remove((Integer) vo.getId());
                    } else {
                        item.setChecked(true);
                        selectedIds.add(vo.getId());
                    }
                }
            }
        }

        adapter.notifyItemChanged(position);

        refreshDeleteButton();
    }

    private void showEndFooter(View view) {
        listAdapter.setFooterView(view, 0);
    }

    private void onRetryClick(View view) {
        // The result of the new sync comes back through handleCdrOnlineChange.
        listAdapter.removeEmptyView();
        refreshLayout.g(false);
        CdrOnlineManager.getInstance().syncFromServerAsync();
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void setListener() {
        listAdapter.setOnItemClickListener(this::onItemClick);
        setLeftTv(R.string.public_cancel, v -> finish());
        getBinding().tvCdrSelectAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The direction comes from the button text: while it reads select-all, the tap
                // checks every deletable row; otherwise it unchecks them and empties selectedIds.
                boolean hasSelectAll = getBinding().tvCdrSelectAll.getText().toString().equals(getString(R.string.public_seclect_all));

                // Works on a copy of the adapter data and hands the copy back, so setDiffNewData
                // gets a separate new list.
                List<AlphaListItem> dataList = (ArrayList<AlphaListItem>) CollectionUtils.copyOf(listAdapter.getData());
                if (!dataList.isEmpty()) {
                    for (AlphaListItem item : dataList) {
                        CdrOnlineVo vo = (CdrOnlineVo) item.getValue();
                        if (vo.canDelete()) {
                            item.setChecked(hasSelectAll);
                            // The contains check stops ids from being added twice when some rows
                            // were already checked.
                            if (hasSelectAll && !selectedIds.contains(vo.getId())) {
                                selectedIds.add(vo.getId());
                            }
                        }
                    }
                    if (!hasSelectAll) {
                        selectedIds.clear();
                    }
                }

                // Example: 16 rows go through setDiffNewData; 15 or fewer replace the list with
                // setList.
                if (CollectionUtils.isNotEmpty(dataList) && dataList.size() > 15) {
                    listAdapter.setDiffNewData(dataList);
                } else {
                    listAdapter.setList(dataList);
                }

                updateSelectAllText(dataList);
                refreshDeleteButton();
            }
        });

        getBinding().tvDelete.setOnClickListener(new DeleteClickListener(this));
    }

    private void refreshList() {
        List<AlphaListItem> dataList = (ArrayList<AlphaListItem>) CollectionUtils.copyOf(CdrOnlineManager.getInstance().getAllCache());
        // With no cache and a negative sync state the screen is left as it is.
        if (dataList == null && CdrOnlineManager.getInstance().getSyncState() < 0) {
            return;
        }

        if (CollectionUtils.isNotEmpty(dataList)) {
            for (AlphaListItem item : dataList) {
                CdrOnlineVo vo = (CdrOnlineVo) item.getValue();
                // Checks are restored from selectedIds, so a selection survives a reload for every
                // id still in the cache.
                item.setChecked(selectedIds.contains(vo.getId()));
            }
        }

        if (CollectionUtils.isNotEmpty(dataList) && dataList.size() > 15) {
            listAdapter.setDiffNewData(dataList);
        } else {
            listAdapter.setList(dataList);
        }

        switchStateView(dataList);
        updateSelectAllText(dataList);
        refreshDeleteButton();
    }

    private void switchStateView(List<AlphaListItem> cdrList) {
        int syncState = CdrOnlineManager.getInstance().getSyncState();

        if (refreshLayout.Z()) {
            refreshLayout.v0();
        }
        // Footers are removed first so only the one chosen below remains.
        listAdapter.removeAllFooterView();

        int count = CollectionUtils.isNotEmpty(cdrList) ? cdrList.size() : 0;
        boolean isEnd = CdrOnlineManager.getInstance().isLastPage();
        // Sync state 0 counts as success; any other value takes the failure branch.
        boolean isSuccessful = syncState == 0;

        Logger.debug("CdrOnlineFragment switchStateView count=%d, isEnd=%b, isSuccessful=%b", count, isEnd, isSuccessful);
        // Cases: success with rows on the last page ends load-more and adds an empty-item footer;
        // success with more pages completes load-more; success without rows shows the empty page;
        // failure with rows marks load-more failed; failure without rows shows the retry page.
        if (isSuccessful) {
            if (count > 0) {
                if (isEnd) {
                    listAdapter.getLoadMoreModule().loadMoreEnd(true);
                    View cacheEmptyView = LayoutInflater.from(context).inflate(R.layout.item_empty, recyclerView, false);
                    recyclerView.post(() -> showEndFooter(cacheEmptyView));
                } else {
                    listAdapter.getLoadMoreModule().loadMoreComplete();
                    listAdapter.getLoadMoreModule().setEnableLoadMore(true);
                }
            } else {
                View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_cdr_empty, recyclerView, false);
                listAdapter.setEmptyView(emptyView);
                emptyView.setOnClickListener(CdrOnlineManageActivity::onEmptyClick);
            }
        } else {
            if (count > 0) {
                listAdapter.getLoadMoreModule().loadMoreFail();
            } else {
                View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_cdr_retry, recyclerView, false);
                listAdapter.setEmptyView(emptyView);
                emptyView.setOnClickListener(this::onRetryClick);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCdrOnlineChange(CdrOnlineChangeEvent cdrOnlineChangeEvent) {
        // Any result value redraws the list from the cache.
        Logger.info("CdrOnlineManageActivity cdrOnlineChangeEvent result=%d", cdrOnlineChangeEvent.getResult());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCdrQueuePermissionChange(CdrQueuePermissionChangeEvent event) {
        Logger.info("CdrOnlineManageActivity handleCdrQueuePermissionChange");
        // Any queue permission change closes this screen.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ExtensionStatusManager.getInstance().stopStatusObserve();
        EventBus.getDefault().unregister(this);
        if (refreshLayout.Z()) {
            refreshLayout.v0();
        }
        // Footers are cleared on pause; onResume rebuilds the list or starts a refresh.
        listAdapter.removeAllFooterView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ExtensionStatusManager.getInstance().startStatusObserve();

        // An empty cache starts a refresh through refreshLayout.g(true); otherwise the cached list
        // is shown at once.
        if (!CollectionUtils.isNotEmpty(CdrOnlineManager.getInstance().getAllCache())) {
            refreshLayout.g(true);
        } else {
            refreshList();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}
