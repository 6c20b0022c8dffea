/*
 * Shows the dialpad's combined search results for the current keyword. Each search request is
 * debounced by 500 ms on a Handler before it reaches the adapter's search filter. Results come
 * back through the adapter's filter-result listener, or through a remote search event, and
 * applyCombineData installs them and then chooses a state view. That view is either footers, when
 * P-series and remote search are both on, or an empty, loading or retry page chosen from
 * CallLogManager's sync result. Call log and extension change events are received on the main
 * thread only between onResume, which registers, and onPause, which unregisters; they refill the
 * data and re-run the search.
 */
package com.jaltalin.linkus.business.calllog.offline.dial;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calllog.CallLogManager;
import app.extension.sync.ExtensionStatusManager;
import app.task.TaskPoolManager;

import cloud.aioc.defaultdialer.R;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.directory.SearchParam;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import settings.SettingsManager;

import java.util.ArrayList;
import java.util.Objects;

import event.CallLogChangeEvent;
import event.ExtensionChangeEvent;
import event.RefreshEvent;
import event.RemoteSearchEvent;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialResultFragment extends BaseFragment {
    private CombineAdapter adapter;
    private String keyword;
    private RecyclerView recyclerView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; every debounced FilterTask runs there.
     */
    private final Handler handler = new Handler();
    /**
     * The most recently scheduled filter; scheduleFilter cancels it before replacing it, so at
     * most one request is live.
     */
    private FilterTask pendingFilter;

    public DialResultFragment() {
        super(R.layout.fragment_dial_result);
    }

    /**
     * Creates the adapter and the state view that every later method uses, shows loading until the
     * first result, and routes filter results into applyCombineData.
     */
    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.tab_dial_combine_rv);
        adapter = new CombineAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_cdr, R.string.cdr_defaultpage);
        showLoadingView();
        adapter.setOnFilterResultListener(this::applyCombineData);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A RefreshEvent is posted on every scroll state change, not only when scrolling
                // starts.
                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Retry loading click
     */
    private void onRetryLoadingClick(View view) {
        // Re-runs the search for the stored keyword, which goes through the same 500 ms debounce.
        showLoadingView();
        requestSearch(keyword);
    }

    /**
     * Returns false so the touch is not consumed and the retry page still gets its clicks.
     */
    private static boolean onRetryStateTouch(View view, MotionEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());
        return false;
    }

    private void onSearchFailClick(View view) {
        requestSearch(keyword);
    }

    private static void syncCallLog() {
        CallLogManager.getInstance().syncCdr();
    }

    /**
     * Reload click
     */
    private void onReloadClick(View v) {
        showLoadingView();
        // Shows loading, then starts a call log sync 400 ms later instead of re-running the
        // search.
        postDelayed(DialResultFragment::syncCallLog, 400);
    }

    private static boolean onEmptyStateTouch(View view, MotionEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());
        return false;
    }

    /**
     * Call log data change
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        // The data is refreshed first; a non-zero sync result then forces the empty, loading or
        // retry page to be re-evaluated.
        refreshData();
        int syncResult = event.getResult();
        Logger.debug("DialResultFragment CallLogChangeEvent result=%d", syncResult);
        if (syncResult != 0) {
            showEmptyState();
        }
    }

    /**
     * Contact data change
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.debug("DialResultFragment ExtensionChangeEvent:%d(1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        // Per the log text, type 4 (extension status) refreshes data and re-runs the search, type
        // 1 (detail) only refills the adapter, and all other types are ignored.
        if (event.getType() == 4) {
            refreshData();
        } else if (event.getType() == 1) {
            fillCombineData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchEvent event) {
        Logger.debug("拨号盘搜索页面 handleRemoteSearchChange");
        SearchResult searchResult = event.getResult();
        // Results for a keyword other than the current one are dropped, as are results whose total
        // is not 0; the merge runs on the filter executor.
        if (Objects.equals(event.getKeyword(), keyword) && searchResult.getTotal() == 0) {
            new BackgroundTask<Void, Void, SearchResult>() {
                @Override
                protected SearchResult doInBackground(Void... voids) {
                    return adapter.mergeRemoteResult(searchResult, event.getKeyword());
                }

                @Override
                protected void onPostExecute(SearchResult result) {
                    super.onPostExecute(result);
                    // The cast expects getItems to return an ArrayList.
                    applyCombineData((ArrayList<AlphaListItem>) result.getItems(), result.getStart(), result.getEnd());
                }
            }.executeOnExecutor2(TaskPoolManager.getInstance().getFilterExecutor());
        }
    }

    /**
     * Search key changed
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        requestSearch(this.keyword);
    }

    private void requestSearch(String source) {
        // The first SearchParam argument is 2 only when remote search is enabled and the keyword
        // is non-empty, otherwise 1, so an empty keyword always uses the first mode.
        if (!SettingsManager.getInstance().isRemoteSearchEnabled() || TextUtils.isEmpty(source)) {
            scheduleFilter(new SearchParam(1, 1, source));
            return;
        }
        scheduleFilter(new SearchParam(2, 1, source));
    }

    /**
     * Update call log data
     */
    private void fillCombineData() {
        if (adapter != null) {
            Logger.debug("DialResultFragment fillCombineData");
            adapter.fillData();
        }
    }

    /**
     * Notify call log data change
     */
    private void notifyCombineData() {
        if (adapter != null) {
            Logger.debug("DialResultFragment notifyCombineData");
            // Unlike setKeyword, this passes the keyword through InputFilterFactory.filter with
            // the pattern "[0-9+*#]*" before searching.
            requestSearch(InputFilterFactory.filter(keyword, "[0-9+*#]*"));
        }
    }

    /**
     * Debounces filter requests, cancelling the previously scheduled one.
     */
    private void scheduleFilter(SearchParam request) {
        // Both the cancel flag and the removal of every pending callback are used. For example,
        // setKeyword("1") at 0 ms and setKeyword("12") at 200 ms leave only "12", which runs at
        // 700 ms.
        if (pendingFilter != null) {
            pendingFilter.cancel();
            handler.removeCallbacksAndMessages(null);
        }
        pendingFilter = new FilterTask(request);
        handler.postDelayed((Runnable) pendingFilter, 500);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showSearchResultState(int start, int end) {
        // The footer states are used only when the device is P-series and remote search is on;
        // every other case goes to showEmptyState.
        if (SettingsManager.getInstance().isPSeries() && SettingsManager.getInstance().isRemoteSearchEnabled()) {
            showSearchFooterState(start, end);
        } else {
            showEmptyState();
        }
    }

    private void applyCombineData(ArrayList<AlphaListItem> items, int start, int end) {
        // The list must be set before the state is chosen, because showEmptyState and the footer
        // logic read adapter.getData().size().
        adapter.setList(items);
        adapter.notifyDataSetChanged();
        showSearchResultState(start, end);
    }

    private void showSearchFooterState(int start, int end) {
        // Old footers are cleared first so repeated results don't stack them. The branch is chosen
        // by start and end: both 0 is finished, start alone is a partial first result, end alone
        // is a failed online search, and both non-zero is only logged.
        adapter.removeAllFooterView();
        if (end == 0 && start == 0) {
            showEmptyState();
            // Without an attached activity the state view is still switched, but no footer is
            // inflated.
            if (getActivity() == null) {
                return;
            }
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, recyclerView, false);
            adapter.setFooterView(emptyView, 0);
            Logger.info("switchPSeriesStateView 分次搜索成功");
        } else if (end == 0 && start != 0) {
            Logger.info("switchPSeriesStateView 分次搜索,第一次返回结果");
            showDataView();
            if (getActivity() == null) {
                return;
            }
            View loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_view_load_more, recyclerView, false);
            adapter.addFooterView(loadMoreView);
        } else if (end != 0 && start == 0) {
            Logger.info("switchPSeriesStateView 在线搜索失败");
            if (adapter.getData().size() == 0) {
                // With no rows, the whole page becomes a retry view whose button re-runs the
                // search; with rows, a tappable failure footer and a toast keep the list visible.
                setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload,
                        R.drawable.selector_button_blue, this::onRetryLoadingClick).setOnTouchListener(DialResultFragment::onRetryStateTouch);
            } else {
                if (getActivity() == null) {
                    return;
                }
                View searchFailView = LayoutInflater.from(getActivity()).inflate(R.layout.view_search_fail, recyclerView, false);
                adapter.addFooterView(searchFailView);
                searchFailView.setOnClickListener(this::onSearchFailClick);
                showToast(R.string.contacts_data_error);
            }
        } else {
            Logger.info("switchPSeriesStateView 暂时不存在这种情况");
        }
    }

    /**
     * When there are rows, the list stays and footer slot 0 becomes the empty item. When there are
     * none, the sync result picks the page: 0 gives empty, -1 with no network or 1 gives retry,
     * and any other value gives loading. For example, -1 with the network up gives loading.
     */
    private void showEmptyState() {
        CallLogManager.getInstance();
        int syncResult = CallLogManager.getSyncResult();
        if (adapter.getData().size() > 0) {
            showDataView();
            if (getActivity() == null) {
                return;
            }
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, recyclerView, false);
            adapter.setFooterView(footerView, 0);
        } else {
            View emptyView;
            if (syncResult == 0) {
                emptyView = stateView.showEmpty();
                ViewGroup successView = (ViewGroup) emptyView;
                // Children 1, 2 and 3 are looked up by position, so this relies on the child order
                // of the StateView layouts.
                ImageView successIcon = (ImageView) successView.getChildAt(1);
                TextView successText = (TextView) successView.getChildAt(2);
                // An empty keyword shows the call-log placeholder; a non-empty one shows the
                // search-not-found text.
                if (TextUtils.isEmpty(keyword)) {
                    successIcon.setImageResource(R.drawable.default_page_cdr);
                    successText.setText(R.string.cdr_defaultpage);
                } else {
                    successIcon.setImageResource(R.drawable.default_page_not_found);
                    successText.setText(R.string.public_search_result);
                }
            } else if (syncResult != 1 && (syncResult != -1 || NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext()))) {
                emptyView = stateView.showLoading();
            } else {
                emptyView = stateView.showRetry();
                ViewGroup failView = (ViewGroup) emptyView;
                ImageView icon = (ImageView) failView.getChildAt(1);
                TextView description = (TextView) failView.getChildAt(2);
                TextView reLoad = (TextView) failView.getChildAt(3);
                icon.setImageResource(R.drawable.default_page_error);
                description.setText(R.string.contacts_data_error);
                reLoad.setText(R.string.public_reload);
                reLoad.setBackgroundResource(R.drawable.selector_button_blue);
                // Reload here syncs call logs, unlike the search retry button, which re-runs the
                // search.
                reLoad.setOnClickListener(this::onReloadClick);
            }
            emptyView.setOnTouchListener(DialResultFragment::onEmptyStateTouch);
        }
    }

    /**
     * Always refills the adapter from the call logs; the search is re-run only when there is a
     * keyword to filter by.
     */
    private void refreshData() {
        Logger.debug("DialResultFragment updateData");
        // Sync data of call logs
        fillCombineData();
        if (!TextUtils.isEmpty(keyword)) {
            // Sync data of query result
            notifyCombineData();
        }
    }

    /**
     * A one-shot Runnable holding a single SearchParam; cancel only sets a flag, which run checks
     * before filtering.
     */
    private class FilterTask implements Runnable {
        SearchParam request;

        FilterTask(SearchParam request) {
            this.request = request;
        }

        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // If the adapter or its search filter is absent, the request is silently dropped.
            if (adapter != null && adapter.getSearchFilter() != null) {
                adapter.getSearchFilter().filter(request);
            }
        }
    }

    @Override
    public void onResume() {
        // Starts status observation and refreshes, so changes missed while paused are picked up.
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();
        refreshData();
        // Register event
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this no events are delivered until the next onResume.
        ExtensionStatusManager.getInstance().stopStatusObserve();
        // Unregister event
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
}
