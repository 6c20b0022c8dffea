/*
 * Shows a paged list of voice recordings fetched from VoiceRecordManager and plays them inline
 * through a VoiceMailPlayer presenter. A pull refresh or a resume loads page 0 on a background
 * task and replaces the list. Scrolling to the footer loads the next page and appends it, and the
 * list is re-sorted in descending order after either load. While the fragment is resumed,
 * playback, cache and proxy events arrive through EventBus and are forwarded to the presenter,
 * which reports back through a Handler whose messages find the playing row by its tag. Pausing
 * unregisters from EventBus, releases the player, clears the shared play state, cancels downloads
 * and tasks, and stops the TimerService that onResume started.
 */
package com.jaltalin.linkus.business.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.DefaultItemAnimator;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.media.sample.TimerService;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.call.LoginManager;
import app.call.VoiceRecordManager;

import app.brand.CallDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import events.CacheErrorEvent;
import events.CacheProgressEvent;
import events.MediaPlayerEvent;
import events.ProxyUrlEvent;
import event.RefreshEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.DownloadManager;
import loadmore.LoadMoreFooterView;
import player.MediaPlayerManager;
import player.PlayListHost;
import player.SeekBarListener;

import playback.PlayStateStore;
import playback.PlayingIndexFinder;

import log.Logger;

public class RecordListFragment extends BaseTabFragment implements PlayListHost {

    private VerticalRecyclerView recyclerView;
    private TrackRefreshLayout refreshLayout;
    private RecordListAdapter adapter;

    //播放器相关
    private VoiceMailPlayer presenter;

    //录音List
    private List<VoiceRecordModel> records = new ArrayList<>();

    //列表页数，从0开始
    private int pageIndex = 0;

    /**
     * Set only by checkBreakPointSupport: to the negation of the SDK answer after a login for
     * which isLcsLogin is true, and to false otherwise.
     */
    private boolean breakPointDisabled = true;

    /**
     * Runs on the main thread and is handed to the presenter, which posts codes 0 to 4 here.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The playing row is looked up for every message, even for codes 1 and 4 that ignore
            // it. It is found by matching the tag from PlayStateStore against the adapter's
            // current data, so it stays correct after sorting or appending shifts rows.
            List<VoiceRecordModel> data = adapter.getData();
            String urlTag = PlayStateStore.getInstance().getPlayingTag();

            int position = PlayingIndexFinder.getInstance().findPlayingPosition(data, urlTag, false);
            switch (msg.what) {
                case 0:
                    presenter.setPlayingPosition(position);
                    break;
                case 1:
                    presenter.resetPlayState();
                    break;
                case 2:
                    presenter.updatePlayProgress(position, urlTag);
                    break;
                case 3:
                    presenter.handleCacheProgress(position, urlTag, msg);
                    break;
                case 4:
                    presenter.pauseAll();
                    break;

            }
        }
    };

    public RecordListFragment() {
        super(R.layout.fragment_record_list);
    }

    @Override
    public void findView(View view) {
        // The presenter must exist before checkBreakPointSupport runs, because both branches of
        // that method call into it.
        presenter = new VoiceMailPlayer(this, activity, messageHandler, true);

        //检查是否需要断点续传
        checkBreakPointSupport();

        refreshLayout = (TrackRefreshLayout) view.findViewById(R.id.trl_record);
        initRefreshLayout();

        recyclerView = (VerticalRecyclerView) view.findViewById(R.id.rv_list);
        adapter = new RecordListAdapter(records);
        // Progress updates rebind rows often, and turning off change animations stops each rebind
        // from cross-fading the row.
        DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        // Load-more is not triggered while the rows do not fill the screen, so a short first page
        // does not immediately request page 1.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        presenter.setAdapter(adapter);
        presenter.setLayoutManager(recyclerView.getLayoutManager());
        initListeners();
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new me.dkzwm.widget.srl.a_2() {
            @Override
            public void b() {
                refresh();
                messageHandler.sendEmptyMessage(1);
            }
        });

        refreshLayout.setTrackTouch(() -> postRefreshEvent());
    }

    private static void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.civ_callback) {
            //回拨
            presenter.pausePlayback();
            presenter.callRecordCaller(position);
        }
    }

    private boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.civ_callback) {
            //直接拨打
            presenter.dialRecordCaller(position);
            // Returning true consumes the long press, so the row's own long-click menu does not
            // also open.
            return true;
        }
        return false;
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        showItemMenu(position);
        return false;
    }

    private static void onEmptyViewClick(View it) {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * The dialog's which argument is not used; the captured row position alone selects the record.
     */
    private void onDialogOptionOne(int position, int which) {
        presenter.callRecordCaller(position);
    }

    private void onDialogOptionTwo(int position, int which) {
        presenter.dialRecordCaller(position);
    }

    private void onDialogOptionThree(int position, int which) {
        presenter.deleteRecord(position, true);
    }

    /**
     * Non-null only while a refresh is in flight; refresh() uses it to ignore overlapping
     * requests.
     */
    private BackgroundTask<Void, Void, ResultModel> refreshTask;

    private List<VoiceRecordModel> fetchedRecords;

    private BackgroundTask<Void, Void, ResultModel> loadMoreTask;

    /**
     * 滑动加载更多，联网查询分页的结果，刷新列表
     */
    private void loadMore() {
        if (loadMoreTask == null) {
            loadMoreTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    //页面索引自增
                    pageIndex++;
                    //查询下一页
                    return VoiceRecordManager.getInstance().getRecords(pageIndex, "");
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    loadMoreTask = null;
                    if (resultModel.getCode() == 0) {
                        fetchedRecords = (List<VoiceRecordModel>) resultModel.getObject();
                        if (CollectionUtils.isNotEmpty(fetchedRecords)) {
                            //标记正在播放的录音
                            String url = PlayStateStore.getInstance().getPlayingTag();
                            for (VoiceRecordModel recordModel : fetchedRecords) {
                                if (Objects.equals(url, recordModel.getTag(false))) {
                                    recordModel.setPlaying(true);
                                    recordModel.setPlayProgress(PlayStateStore.getInstance().getPlayProgress());
                                    recordModel.setCacheProgress(PlayStateStore.getInstance().getCacheProgress());
                                }
                            }

                            if (records == null) {
                                records = new ArrayList<>();
                            }
                            records.addAll(fetchedRecords);
                            sortRecords();
                            adapter.setList(records);
                            // Pages hold 20 records, so a short page ends paging. For example, 7
                            // results show the end footer, while exactly 20 leave load-more armed
                            // for the next page.
                            if (fetchedRecords.size() < 20) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    } else {
                        pageIndex--;
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                    super.onPostExecute(resultModel);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadMoreTask = null;
                }
            };
        }
        loadMoreTask.execute();
    }

    private void initListeners() {
        //拖动进度条，反馈在列表时间文本提示内
        adapter.setListener(new SeekBarListener() {
            @Override
            public void onPlayClicked(int position) {
                presenter.togglePlay(position);
            }

            @Override
            public void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The last adapter position is the load-more footer, which has no record
                    // behind it.
                    if (position >= adapter.getItemCount() - 1) {
                        //loadMoreFooter的位置不处理
                        return;
                    }
                    VoiceRecordModel itemData = adapter.getItem(position);
                    if (itemData == null) {
                        Logger.info("手动拖动进度条后失败...");
                        return;
                    }
                    //本地更新播放时间文本
                    String playTimeText = DateUtils.formatPlayTime(progress);
                    // Only the label changes while dragging; the actual seek is left to
                    // onStopTrackingTouch.
                    itemData.getTvPlayTime().setText(playTimeText);
                }
            }

            @Override
            public void onStopTrackingTouch(int position, SeekBar seekBar) {
                presenter.onSeekFinished(position, seekBar, recyclerView);
            }
        });

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            onItemChildClick(adapter, view, position);
        });

        adapter.setOnItemChildLongClickListener((adapter, view, position) ->
                onItemChildLongClick(adapter, view, position));

        adapter.setOnItemLongClickListener((adapter, view, position) -> onItemLongClick(adapter, view, position));

        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadMore());

    }

    /**
     * 给定结果列表，刷新视图
     */
    private void showRecords(ResultModel resultModel) {
        // The result list replaces the field entirely, so rows appended by earlier load-more calls
        // are dropped and paging restarts from page 0.
        records = (List<VoiceRecordModel>) resultModel.getObject();
        if (CollectionUtils.isNotEmpty(records)) {
            sortRecords();
            adapter.setList(records);
            adapter.notifyDataSetChanged();
            if (records.size() < 20) {
                adapter.getLoadMoreModule().loadMoreEnd();
            } else {
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        } else {
            // With no results, the empty layout is shown, and tapping it posts RefreshEvent
            // instead of reloading directly.
            adapter.setList(new ArrayList<>());
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recording_empty, recyclerView, false);
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(v -> onEmptyViewClick(v));
        }
    }

    private void showItemMenu(int position) {
        VoiceRecordModel itemData = adapter.getItem(position);
        if (itemData == null) {
            return;
        }
        CallDialogs.showCallbackMenu(activity,
                (which) -> onDialogOptionOne(position, which),
                (which) -> onDialogOptionTwo(position, which),
                (which) -> onDialogOptionThree(position, which));
    }

    /**
     * Sorts by VoiceRecordModel's natural order, then reverses to get descending order, before the
     * presenter marks the last item. This runs after both a refresh and a load-more.
     */
    private synchronized void sortRecords() {
        Collections.sort(records);
        Collections.reverse(records);
        presenter.markLastItem(records);
    }

    /**
     * Sticky subscription: on each registration in onResume, EventBus delivers the last cache
     * error posted. onPause removes it so a stale one is not replayed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleCacheError(CacheErrorEvent event) {
        presenter.onCacheFailed(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleCacheProgress(CacheProgressEvent event) {
        presenter.onCacheChanged(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleMediaPlayerEvent(MediaPlayerEvent event) {
        presenter.onMediaPlayerEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProxyUrl(ProxyUrlEvent event) {
        presenter.onProxyUrlEvent(event);
    }

    /**
     * Receives any String posted on the bus. Priority 1 puts this handler ahead of
     * default-priority subscribers on the same thread mode.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void handleSystemRing(String event) {
        presenter.onSystemNotify(event);
    }

    //检查是否支持断点续传
    private void checkBreakPointSupport() {
        if (LoginManager.getInstance().isLcsLogin()) {
            new BackgroundTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return AppSdk.isSupportBreakPointBlock();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    breakPointDisabled = !aBoolean;
                    presenter.setResumeSupported(!aBoolean);
                    Logger.info("是否支持断点续传功能：" + aBoolean);
                }
            }.execute();
        } else {
            breakPointDisabled = false;
            presenter.setResumeSupported(false);
        }
    }

    @Override
    public void refresh() {
        if (refreshTask == null) {
            refreshTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // The page counter is reset on the worker thread, so later load-more calls
                    // continue from page 1.
                    pageIndex = 0;
                    return VoiceRecordManager.getInstance().getRecords(pageIndex, "");
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    refreshTask = null;
                    refreshLayout.v0();
                    // A null or non-zero result shows a retry view. Tapping it reloads and also
                    // posts RefreshEvent.
                    if (resultModel == null || resultModel.getCode() != 0) {
                        //失败
                        View retryView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recording_retry, recyclerView, false);
                        adapter.setEmptyView(retryView);
                        retryView.setOnClickListener(v -> retry(v));
                    } else {
                        showRecords(resultModel);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    refreshLayout.v0();
                    refreshTask = null;
                }

                private void retry(View v) {
                    RecordListFragment.this.refresh();
                    EventBus.getDefault().post(new RefreshEvent());
                }
            }.execute();
        }
    }

    @Override
    public List<VoiceRecordModel> getRecordList() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent service = new Intent(activity, TimerService.class);
        activity.startService(service);

        List<VoiceRecordModel> data = adapter.getData();
        // An empty adapter calls g(false) on the refresh layout rather than refresh() directly,
        // while a non-empty list reloads page 0 in place.
        if (data.size() == 0) {
            refreshLayout.g(false);
        } else {
            refresh();
        }

        // The check prevents a second registration, which EventBus rejects for an object already
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pausePlayback();
        EventBus.getDefault().unregister(this);
        // Sticky events are cleared so the next registration does not replay cache or player state
        // from a session whose player is released below.
        EventBus.getDefault().removeStickyEvent(CacheProgressEvent.class);
        EventBus.getDefault().removeStickyEvent(CacheErrorEvent.class);
        EventBus.getDefault().removeStickyEvent(MediaPlayerEvent.class);
        MediaPlayerManager.getInstance().release();
        PlayStateStore.getInstance().clear();
        DownloadManager.getInstance().cancelAll();
        //停止任务
        if (this.loadMoreTask != null && !this.loadMoreTask.isCancelled()) {
            this.loadMoreTask.cancel(true);
            this.loadMoreTask = null;
        }
        if (this.refreshTask != null && !this.refreshTask.isCancelled()) {
            this.refreshTask.cancel(true);
            this.refreshTask = null;
        }
        Intent service = new Intent(activity, TimerService.class);
        activity.stopService(service);
    }

}
