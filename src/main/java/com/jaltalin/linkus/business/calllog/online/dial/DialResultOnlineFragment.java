/*
 * Shows the online matches for a dial-pad keyword in a RecyclerView backed by
 * CombineOnlineAdapter. setKeyword, onResume and extension status changes start a search, and
 * scheduleSearch runs each one 500 ms later on a Handler after cancelling the one before it, so
 * only the last keyword in a burst reaches the adapter's filter. The adapter reports its list with
 * start and end values through applyCombineResult, and showResultState uses them to pick a footer
 * or full-page state. Remote results arrive as RemoteSearchEvent on the main thread, are filtered
 * on a background executor and then go through the same apply path. Events are received only
 * between onResume and onPause.
 */
package com.jaltalin.linkus.business.calllog.online.dial;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.SearchParam;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import settings.SettingsManager;

import app.extension.sync.ExtensionStatusManager;

import log.Logger;

import app.task.TaskPoolManager;

import java.util.ArrayList;
import java.util.Objects;

import event.RemoteSearchEvent;
import event.RefreshEvent;
import event.ExtensionChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialResultOnlineFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private CombineOnlineAdapter adapter;
    /**
     * Last keyword passed to setKeyword; updateData, onSearchFailClick and onRetryClick search
     * with it again, and remote results are dropped unless their keyword equals it.
     */
    private String keyword;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment, so searches run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * The most recently posted search; scheduleSearch cancels it before posting a replacement.
     */
    private SearchRunnable searchRunnable;

    public DialResultOnlineFragment() {
        super(R.layout.fragment_dial_result);
    }

    private void search(String keyword) {
        // The first SearchParam argument is 3 only when remote search is on in settings and the
        // keyword is non-empty; an empty keyword or remote search switched off always gets 2.
        if (SettingsManager.getInstance().isRemoteSearchEnabled() && !TextUtils.isEmpty(keyword)) {
            scheduleSearch(new SearchParam(3, 1, keyword));
        } else {
            scheduleSearch(new SearchParam(2, 1, keyword));
        }
    }

    private void refreshCombineData() {
        if (adapter != null) {
            Logger.info("DialResultOnlineFragment fillCombineData");
            // Only marks the adapter and starts no search; before findView has created the adapter
            // this does nothing.
            adapter.markUpdating();
        }
    }

    /**
     * Called by the adapter and by the remote-result task; the list is set before showResultState
     * so the state check sees the new data size.
     */
    private void applyCombineResult(ArrayList<AlphaListItem> items, int start, int end) {
        adapter.setList(items);
        showResultState(start, end);
    }

    private void notifyCombineData() {
        if (adapter != null) {
            Logger.info("DialResultOnlineFragment notifyCombineData");
            // The stored keyword is passed through InputFilterFactory with a pattern of digits,
            // plus, star and hash before it is searched.
            String filter = InputFilterFactory.filter(keyword, "[0-9+*#]*");
            search(filter);
        }
    }

    private void updateData() {
        Logger.info("DialResultOnlineFragment updateData");
        refreshCombineData();
        // The search is repeated only when a keyword has been entered, so an empty dial pad keeps
        // its current list.
        if (!TextUtils.isEmpty(keyword)) {
            notifyCombineData();
        }
    }

    // Debounces searches: a pending search is cancelled before the next one is posted
    private void scheduleSearch(SearchParam param) {
        if (searchRunnable != null) {
            searchRunnable.cancel();
            // Passing null removes every pending callback and message on this handler, not only
            // the search runnable.
            handler.removeCallbacksAndMessages(null);
        }
        searchRunnable = new SearchRunnable(param);
        // Example: keys pressed at 0 ms and 300 ms give one filter run, for the second keyword, at
        // about 800 ms.
        handler.postDelayed(searchRunnable, 500L);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showResultState(int start, int end) {
        // Footers are cleared first so each result leaves only the footer or state chosen below.
        adapter.removeAllFooterView();
        int dataSize = adapter.getData().size();
        // Cases: end 0 and start 0 with data adds an empty-item footer; end 0 and start 0 without
        // data shows the not-found page; end 0 with a non-zero start adds a load-more footer; a
        // non-zero end shows the retry page when there is no data, otherwise a search-fail footer
        // and a toast.
        if (end == 0) {
            if (start == 0) {
                if (dataSize > 0) {
                    showDataView();
                    // Inflating needs the activity, so a detached fragment shows the data view but
                    // skips the footer.
                    if (getActivity() == null) {
                        return;
                    }
                    View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty, recyclerView, false);
                    adapter.setFooterView(emptyView, 0);
                } else {
                    //默认没有搜索到结果
                    View emptyView = stateView.o();
                    // The page is read by child position, child 1 as the image and child 2 as the
                    // text, so the state view's layout must keep that order.
                    ViewGroup viewGroup = (ViewGroup) emptyView;
                    ImageView imageView = (ImageView) viewGroup.getChildAt(1);
                    TextView textView = (TextView) viewGroup.getChildAt(2);
                    imageView.setImageResource(R.drawable.default_page_not_found);
                    textView.setText(R.string.public_search_result);
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // after the RefreshEvent is posted.
                    emptyView.setOnTouchListener((v, event) -> {
                        EventBus.getDefault().post(new RefreshEvent());
                        return false;
                    });
                }
            } else {
                showDataView();
                if (getActivity() == null) {
                    return;
                }
                View loadMore = LayoutInflater.from(getActivity()).inflate(R.layout.custom_view_load_more, recyclerView, false);
                adapter.addFooterView(loadMore);
            }
        } else {
            if (dataSize == 0) {
                // With no data left the whole page becomes the retry state, whose button calls
                // onRetryClick; touching it also posts a RefreshEvent.
                setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, this::onRetryClick).setOnTouchListener((view, event) -> {
                    EventBus.getDefault().post(new RefreshEvent());
                    return false;
                });
                return;
            }
            //加载失败状态
            if (getActivity() == null) {
                return;
            }
            // With data still shown, the failure becomes a tappable footer that repeats the search
            // for the current keyword.
            View searchFail = LayoutInflater.from(getActivity()).inflate(R.layout.view_search_fail, recyclerView, false);
            adapter.addFooterView(searchFail);
            searchFail.setOnClickListener(this::onSearchFailClick);
            showToast(R.string.contacts_data_error);

        }
    }

    private void onSearchFailClick(View view) {
        search(keyword);
    }

    private void onRetryClick(View view) {
        // Shows the loading state, then schedules the current keyword's search with the usual 500
        // ms delay.
        showLoadingView();
        search(keyword);
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.tab_dial_combine_rv);
        adapter = new CombineOnlineAdapter(this.activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        //状态视图
        stateView = StateView.h(recyclerView);
        setStateViewResId(R.drawable.default_page_cdr, R.string.cdr_defaultpage);
        // show loading first
        showLoadingView();
        // All adapter results reach the screen through applyCombineResult.
        adapter.setListener(this::applyCombineResult);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change, both when a drag starts and when scrolling stops,
                // posts a RefreshEvent.
                EventBus.getDefault().post(new RefreshEvent());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent extensionChangeEvent) {
        Logger.info("DialResultOnlineFragment ExtensionChangeEvent:%d(1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", extensionChangeEvent.getType());

        // Type 4, logged as extStatus, marks the adapter and re-searches; type 1, logged as
        // detail, only marks the adapter; other types are ignored.
        if (extensionChangeEvent.getType() == 4) {
            updateData();
        } else if (extensionChangeEvent.getType() == 1) {
            refreshCombineData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchEvent remoteSearchEvent) {
        Logger.info("拨号盘搜索页面 handleRemoteSearchChange");


        SearchResult result = remoteSearchEvent.getResult();
        // Only results for the keyword still entered and with a total below 2 are applied; all
        // others leave the list untouched.
        if (Objects.equals(remoteSearchEvent.getKeyword(), keyword) && result.getTotal() < 2) {
            new BackgroundTask<Void, Void, SearchResult>() {

                @Override
                protected SearchResult doInBackground(Void... voids) {
                    // The event's keyword is the one checked above, whatever is typed meanwhile.
                    return adapter.filterRemote(result, remoteSearchEvent.getKeyword());
                }

                @Override
                protected void onPostExecute(SearchResult searchResult) {
                    super.onPostExecute(searchResult);
                    applyCombineResult((ArrayList<AlphaListItem>) searchResult.getItems(), searchResult.getStart(), searchResult.getEnd());
                }
            }.executeOnExecutor2(TaskPoolManager.getInstance().getFilterExecutor());

        }

    }

    /**
     * Stores the keyword so later retries and remote results can compare against it, then
     * schedules a search.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        search(keyword);
    }


    @Override
    public void onPause() {
        super.onPause();
        ExtensionStatusManager.getInstance().stopStatusObserve();
        // Events sent while paused are missed; onResume calls updateData to catch up.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();

        updateData();

        // EventBus throws when a subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * One delayed search with its SearchParam; cancel() sets a flag that makes run return without
     * filtering.
     */
    private class SearchRunnable implements Runnable {
        SearchParam param;
        private boolean cancelled = false;

        SearchRunnable(SearchParam param) {
            this.param = param;

        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // Nothing is filtered before findView has created the adapter or when the adapter
            // gives no filter.
            if (adapter != null && adapter.createFilter() != null) {
                adapter.createFilter().filter(param);
            }
        }
    }
}
