/*
 * Shows a pageable, filterable list of voicemail records in a pull-to-refresh RecyclerView and
 * drives their playback and speech-to-text display through a VoiceMailPlayer presenter. findView
 * must run first, because it builds the presenter, the adapter over the shared records list, and
 * every listener. Loading runs in two BackgroundTasks: refresh replaces the records and loadMore
 * appends to them. Each task is guarded by its own field, so only one of each is in flight, and
 * filter changes, onPause and cancellation clear those fields. Playback state arrives as
 * main-thread Handler messages and EventBus events that are forwarded to the presenter, and
 * EventBus registration follows onResume and onPause.
 */
package com.jaltalin.linkus.business.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.media.sample.TimerService;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.VoiceRecordModel;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import app.call.SdkHolder;
import app.call.LoginManager;
import app.call.VoiceRecordManager;

import app.brand.CallDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import events.CacheErrorEvent;
import events.CacheProgressEvent;
import events.CallControlEvent;
import events.MediaPlayerEvent;
import events.ProxyUrlEvent;
import event.RefreshEvent;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.DownloadManager;
import loadmore.LoadMoreFooterView;
import player.MediaPlayerManager;
import player.PlayListHost;
import player.SeekBarListener;

import playback.PlayStateStore;
import playback.PlayingIndexFinder;

import popup.Popup;

public class VoiceMailListFragment extends BaseTabFragment implements PlayListHost {

    /**
     * The list object shared with the adapter and returned by getRecordList. Refresh clears and
     * refills it, and loadMore appends to it.
     */
    private final List<VoiceRecordModel> records = new ArrayList<>();
    /**
     * Scratch buffer that holds only the latest load-more batch. It is cleared before each batch
     * is copied in.
     */
    private final List<VoiceRecordModel> newRecords = new ArrayList<>();

    private TrackRefreshLayout refreshLayout;
    private VerticalRecyclerView recyclerView;
    private LinearLayout headerLayout;
    private TextView headerName;
    private VoiceMailListAdapter adapter;

    private BackgroundTask<Void, Void, ResultModel> refreshTask;
    private BackgroundTask<Void, Void, ResultModel> loadMoreTask;

    // 播放
    private VoiceMailPlayer presenter;

    private final String allLabel = App.getInstance().getAppContext().getString(R.string.voicemail_all);
    private final String readLabel = App.getInstance().getAppContext().getString(R.string.voicemail_read);
    private final String unreadLabel = App.getInstance().getAppContext().getString(R.string.voicemail_unread);

    /**
     * filterLabels and filterValues are parallel by index, so index 1 pairs the read label with
     * "read". buildGroupItems relies on both having three entries.
     */
    private final List<String> filterLabels = Arrays.asList(allLabel, readLabel, unreadLabel);
    private final List<String> filterValues = Arrays.asList("all", "read", "unread");

    /**
     * Used only when LoginManager reports an API version. refresh resets it to 1, and loadMore
     * increments it before requesting.
     */
    private int page = 1;

    private String filterType = allLabel;

    public VoiceMailListFragment() {
        super(R.layout.fragment_voice_mail_list);
    }

    /**
     * 查找当前正在播放消息的索引
     */
    private int findCurrentMsgIndex() {
        if (CollectionUtils.isNotEmpty(records)) {
            int size = records.size();

            for (int i = 0; i < size; i++) {
                VoiceRecordModel voiceRecordModel = records.get(i);
                if (Objects.equals(presenter.getKeyword(), voiceRecordModel.getMsgId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // On every message, the row index is recomputed from the adapter's current data and
            // the playing tag in PlayStateStore. Cases 1 and 4 do not use it.
            List<VoiceRecordModel> current = adapter.getData();
            String currentKeyword = PlayStateStore.getInstance().getPlayingTag();
            int index = PlayingIndexFinder.getInstance().findPlayingPosition(current, currentKeyword, true);

            // 0: 初始化, 1: 重置播放状态, 2: 进度, 3: 缓存进度, 4: 播放完成
            switch (msg.what) {
                case 0:
                    presenter.setPlayingPosition(index);
                    break;
                case 1:
                    presenter.resetPlayState();
                    break;
                case 2:
                    presenter.updatePlayProgress(index, currentKeyword);
                    break;
                case 3:
                    presenter.handleCacheProgress(index, currentKeyword, msg);
                    break;
                case 4:
                    presenter.pauseAll();
                    break;
            }
        }
    };

    /**
     * Builds the three popup entries and marks as selected the one whose value equals filterType.
     */
    private List<GroupItem> buildGroupItems() {
        List<GroupItem> groupItemList = new ArrayList<>();

        int size = 3;
        for (int i = 0; i < size; i++) {
            if (Objects.equals(filterValues.get(i), filterType)) {
                groupItemList.add(new GroupItem(filterLabels.get(i), filterValues.get(i), true));
            } else {
                groupItemList.add(new GroupItem(filterLabels.get(i), filterValues.get(i), false));
            }
        }

        return groupItemList;
    }

    private void initRefreshListeners() {
        // On a pull-to-refresh, the list is reloaded and message 1 then resets the play state, so
        // no row keeps showing stale playback.
        refreshLayout.setOnRefreshListener(new me.dkzwm.widget.srl.a_2() {
            @Override
            public void b() {
                refresh();
                handler.sendEmptyMessage(1);
            }
        });
        refreshLayout.setTrackTouch(VoiceMailListFragment::postRefreshRequest);
    }

    /**
     * Used only with an API version. It shows the filter header labelled "all", stores the value
     * "all" and restarts paging at page 1.
     */
    private void showFilterHeader() {
        headerLayout.setVisibility(View.VISIBLE);
        headerName.setText(allLabel);
        filterType = "all";
        page = 1;
        headerLayout.setOnClickListener(this::showFilterPopup);
    }

    private static void postRefreshRequest() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void onFilterSelected(List<GroupItem> groupItemList, int position) {
        // Selecting the filter that is already active does nothing, which avoids a pointless
        // reload and playback interruption.
        if (Objects.equals(filterType, groupItemList.get(position).getValue().toString())) {
            return;
        }

        filterType = groupItemList.get(position).getValue().toString();
        headerName.setText(groupItemList.get(position).getTitle());
        // Before reloading for the new filter, playback is paused, downloads are cancelled and
        // both tasks are cancelled and nulled. Nulling refreshTask matters because refresh()
        // returns at once while that field is non-null.
        presenter.pausePlayback();

        // 取消下载
        DownloadManager.getInstance().cancelAll();

        // 取消刷新任务
        if (refreshTask != null && !refreshTask.isCancelled()) {
            // After the field is set to null, the old task's onCancelled sees that refreshTask is
            // no longer itself. It therefore cannot clear the new task that refresh() assigns
            // below.
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // 取消加载更多任务
        if (loadMoreTask != null && !loadMoreTask.isCancelled()) {
            loadMoreTask.cancel(true);
            loadMoreTask = null;
        }

        refresh();
    }

    private void showFilterPopup(View view) {
        List<GroupItem> groupItemList = buildGroupItems();

        // The popup is built from a fresh buildGroupItems list, and that same list is passed to
        // onFilterSelected so the tapped position maps to the item that was shown.
        new Popup.PopupBuilder(view.getContext())
                .setHasShadowBg(Boolean.FALSE)
                .setDismissOnTouchOutside(true)
                .setCancelable(true)
                .asCustom(new GroupPopupView(view.getContext(), groupItemList, position ->
                        onFilterSelected(groupItemList, position)))
                .show();
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        showItemMenu(position);
        return false;
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The two checks are independent ifs keyed on the child view id. A tap on the callback
        // button pauses playback first and then calls the record's caller.
        if (view.getId() == R.id.civ_callback) {
            presenter.pausePlayback();
            presenter.callRecordCaller(position);
        }

        if (view.getId() == R.id.iv_info) {
            VoiceRecordModel voiceRecordModel = records.get(position);
            String displayName = presenter.getDisplayName(voiceRecordModel);
            // Disabling the presenter before opening the detail screen makes onResume skip its
            // automatic refresh when the user returns. onResume then sets it back to true.
            presenter.setEnabled(false);
            GVDetailActivity.launch(activity, displayName, voiceRecordModel.getGvReadStatusModelList());
        }
    }

    private boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Only a long press on the callback button is consumed, by returning true. Other child
        // views return false.
        if (view.getId() == R.id.civ_callback) {
            presenter.dialRecordCaller(position);
            return true;
        }
        return false;
    }

    private static void postEmptyViewRequest(View view) {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Only one load-more request runs at a time. The field is cleared in onPostExecute, in
     * onCancelled and by the cancel paths.
     */
    private void loadMore() {
        if (loadMoreTask != null) {
            return;
        }

        loadMoreTask = new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                // With an API version, paging is by page number under the current filter.
                // Otherwise the request passes the last record's date time with "all" and -1, so
                // it continues after the oldest loaded record.
                if (LoginManager.getInstance().hasApiVersion()) {
                    page++;
                    return SdkHolder.getInstance().getApi().getVoiceMail("", filterType, page);
                }
                String time = records.get(records.size() - 1).getDateTime();
                return SdkHolder.getInstance().getApi().getVoiceMail(time, "all", -1);
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                super.onPostExecute(resultModel);
                if (resultModel == null || resultModel.getCode() != 0) {
                    // A failed page is rolled back. For example, page 1 becomes 2 for the request,
                    // returns to 1 on failure, and the next attempt asks for page 2 again.
                    if (LoginManager.getInstance().hasApiVersion()) {
                        page--;
                    }
                    adapter.getLoadMoreModule().loadMoreFail();
                } else {
                    // This local name shadows the field, so the shared list is reached through
                    // VoiceMailListFragment.this below.
                    List<VoiceRecordModel> records = (List<VoiceRecordModel>) resultModel.getObject();
                    newRecords.clear();
                    if (CollectionUtils.isNotEmpty(records)) {
                        newRecords.addAll(records);
                    }

                    if (CollectionUtils.isNotEmpty(newRecords)) {
                        VoiceMailListFragment.this.records.addAll(newRecords);
                        presenter.markLastItem(VoiceMailListFragment.this.records);
                        adapter.setList(VoiceMailListFragment.this.records);
                        adapter.notifyDataSetChanged();
                        // A batch of fewer than 20 ends paging, so a batch of 15 calls
                        // loadMoreEnd, while 20 or more keeps load-more available.
                        if (newRecords.size() < 20) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                }

                loadMoreTask = null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // The field is cleared only if it still points to this task, so a newer task
                // assigned after a cancel is not lost.
                if (loadMoreTask == this) {
                    loadMoreTask = null;
                }
            }
        };

        loadMoreTask.execute();
    }

    private void initListeners() {
        adapter.setPlaybackListener(new SeekBarListener() {
            @Override
            public void onPlayClicked(int position) {
                presenter.togglePlay(position);
            }

            @Override
            public void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser) {
                // Progress-text updates are skipped for any position at or beyond the adapter's
                // item count minus one. Only drags made by the user rewrite the row's time label,
                // formatted from the progress value.
                if (position >= adapter.getItemCount() - 1) {
                    return;
                }
                VoiceRecordModel voiceRecordModel = adapter.getItem(position);
                if (fromUser && voiceRecordModel != null) {
                    // 是用户操作引起的进度变化
                    String format = DateUtils.format(progress);
                    voiceRecordModel.getTvPlayTime().setText(format);
                }
            }

            @Override
            public void onStopTrackingTouch(int position, SeekBar seekBar) {
                // Releasing the seek bar hands the final position to the presenter together with
                // the RecyclerView.
                presenter.onSeekFinished(position, seekBar, recyclerView);
            }
        });

        adapter.setOnItemLongClickListener(this::onItemLongClick);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        adapter.setOnItemChildLongClickListener(this::onItemChildLongClick);
    }

    private void showRefreshResult(ResultModel resultModel) {
        // A successful refresh replaces every record and clears the presenter keyword, so
        // findCurrentMsgIndex and STT results no longer match any earlier message.
        List<VoiceRecordModel> list = (List<VoiceRecordModel>) resultModel.getObject();
        records.clear();

        presenter.setKeyword(null);

        if (CollectionUtils.isNotEmpty(list)) {
            records.addAll(list);
        }

        presenter.markLastItem(records);

        adapter.setList(records);
        adapter.notifyDataSetChanged();

        // Uses the same 20-item threshold as loadMore to decide whether more pages can be
        // requested.
        if (CollectionUtils.isNotEmpty(records)) {
            if (records.size() < 20) {
                adapter.getLoadMoreModule().loadMoreEnd();
            } else {
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        } else {
            // An empty result shows a clickable empty view that posts a RefreshEvent.
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_voice_mail_empty,
                    recyclerView,
                    false);
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(VoiceMailListFragment::postEmptyViewRequest);
        }
    }

    private void showItemMenu(int position) {
        VoiceRecordModel item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        // A record counts as unread only when its isread value is exactly "no". The flag is passed
        // to the menu.
        boolean isUnread = TextUtils.equals(item.getIsread(), "no");

        CallDialogs.showVoicemailMenu(activity, isUnread,
                (dialog -> callbackItem(position, dialog)),
                (dialog -> shareItem(position, dialog)),
                (dialog -> saveItem(position, dialog)),
                (dialog -> stopItem(position, dialog))
        );
    }

    /**
     * The four menu handlers route to the presenter as follows: stopItem deletes with false,
     * callbackItem calls the caller, shareItem dials the caller, and saveItem toggles read status.
     * The second argument is ignored.
     */
    private void stopItem(int position, int which) {
        presenter.deleteRecord(position, false);
    }

    private void callbackItem(int position, int which) {
        presenter.callRecordCaller(position);
    }

    private void shareItem(int position, int which) {
        presenter.dialRecordCaller(position);
    }

    private void saveItem(int position, int which) {
        presenter.toggleReadStatus(position);
    }

    /**
     * 处理STT转写结果
     */
    private void handleSttResult(CallControlEvent event) {
        // STT results apply only while a message is current in the presenter. The record and view
        // holder are looked up first, and the holder stays null when the row is off screen.
        if (TextUtils.isEmpty(presenter.getKeyword())) {
            Logger.info("STTEvent msgId is null, ignore!");
            return;
        }

        int i = findCurrentMsgIndex();

        VoiceRecordModel voiceRecordModel = null;
        BaseViewHolder viewHolder = null;

        if (i > -1) {
            voiceRecordModel = adapter.getItem(i);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                viewHolder = new BaseViewHolder(holder.itemView);
            }
        }

        String s = event.getData();
        if (TextUtils.isEmpty(s)) {
            return;
        }

        // The payload is JSON with type, result and msg_id fields. A msg_id that differs from the
        // presenter keyword means the result belongs to another message and is dropped.
        JSONObject jsonObject = JSON.parseObject(s);
        String type = jsonObject.getString("type");
        String content = jsonObject.getString("result");
        String msgId = jsonObject.getString("msg_id");

        if (!Objects.equals(msgId, presenter.getKeyword())) {
            Logger.info("STTEvent msgId not equal, ignore!");
            return;
        }

        // A success with text stores it with status 2 and binds it to the row. A success with
        // empty text resets the status to 0, marks an unread record read and shows the
        // empty-result toast. Any other type resets the status to 0 and shows the failure toast.
        if ("success".equals(type)) {
            if (voiceRecordModel != null) {
                if (!TextUtils.isEmpty(content)) {
                    voiceRecordModel.setSttContent(content);
                    voiceRecordModel.setSttStatus(2);
                    adapter.bindSttContent(viewHolder, voiceRecordModel);
                } else {
                    voiceRecordModel.setSttStatus(0);
                    if ("no".equals(voiceRecordModel.getIsread())) {
                        presenter.toggleReadStatus(i);
                    }
                    if (viewHolder != null) {
                        adapter.updateSttIcon(voiceRecordModel, activity,
                                viewHolder.getView(R.id.civ_transcription));
                    }
                    ToastUtils.show(R.string.voicemail_tip_stt_empty);
                }
            }
        } else {
            if (voiceRecordModel != null) {
                voiceRecordModel.setSttStatus(0);
                if (viewHolder != null) {
                    adapter.updateSttIcon(voiceRecordModel, activity,
                            viewHolder.getView(R.id.civ_transcription));
                }
            }
            ToastUtils.show(R.string.voicemail_tip_stt_failed);
        }
    }

    /**
     * 处理STT开关变化
     */
    private void handleSttEnableChange(CallControlEvent event) {
        String param = event.getData();
        if (TextUtils.isEmpty(param)) {
            return;
        }

        // A value of 1 for enb_voicemail_stt enables STT, and any other value, including a missing
        // one read as 0, disables it.
        int i = JSON.parseObject(param).getIntValue("enb_voicemail_stt");
        boolean enable = i == 1;

        // 遍历所有item，更新UI
        int size = records.size();
        for (int j = 0; j < size; j++) {
            VoiceRecordModel voiceRecordModel = records.get(j);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(j);
            if (holder != null) {
                BaseViewHolder viewHolder = new BaseViewHolder(holder.itemView);
                viewHolder.setGone(R.id.civ_transcription, !enable);
                // When STT is disabled, a visible, expanded row that already holds a transcript
                // (status 2) is rebound so its STT content is updated.
                if (voiceRecordModel.isExpanded() && voiceRecordModel.getSttStatus() == 2 && !enable) {
                    adapter.bindSttContent(viewHolder, voiceRecordModel);
                }
            }
            // The flag is stored on every record, including those with no visible holder.
            voiceRecordModel.setSTTEnable(enable);
        }
    }

    private void checkBreakPointSupport() {
        // The SDK is queried off the main thread only for LCS logins, and the presenter receives
        // the negation of its answer. Other logins set false directly.
        if (LoginManager.getInstance().isLcsLogin()) {
            new BackgroundTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return AppSdk.isSupportBreakPointBlock();
                }

                @Override
                protected void onPostExecute(Boolean supported) {
                    super.onPostExecute(supported);
                    presenter.setResumeSupported(!supported);
                    Logger.info("是否支持断点续传功能：" + supported);
                }
            }.execute();
        } else {
            presenter.setResumeSupported(false);
        }
    }

    @Override
    public void refresh() {
        // While a refresh task is pending, further calls are ignored. That is why onFilterSelected
        // and onPause null the field after cancelling.
        if (refreshTask != null) {
            return;
        }

        refreshTask = new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                if (LoginManager.getInstance().hasApiVersion()) {
                    // Resets paging so that a later loadMore requests page 2.
                    page = 1;
                    return SdkHolder.getInstance().getApi().getVoiceMail("0", filterType, page);
                }

                return SdkHolder.getInstance().getApi().getVoiceMail("0", "all", -1);
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                super.onPostExecute(resultModel);
                refreshLayout.v0();

                if (resultModel != null && resultModel.getCode() == 0) {
                    showRefreshResult(resultModel);
                    // After a successful load the list-ready flag is set to false. onResume then
                    // skips its automatic refresh until the flag is set true again, which findView
                    // does.
                    VoiceRecordManager.getInstance().setListReady(false);
                } else {
                    // On failure or a null result, a retry view replaces the empty view. Tapping
                    // it reloads and also posts a RefreshEvent.
                    View emptyView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.layout_voice_mail_retry, recyclerView, false);
                    adapter.setEmptyView(emptyView);
                    emptyView.setOnClickListener(this::retry);
                }

                refreshTask = null;
            }

            private void retry(View view) {
                refresh();
                EventBus.getDefault().post(new RefreshEvent());
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                refreshLayout.v0();
                if (refreshTask == this) {
                    refreshTask = null;
                }
            }
        };

        refreshTask.execute();
    }

    @Override
    public void findView(View root) {
        // The presenter must exist before checkBreakPointSupport, the adapter and initListeners,
        // because all three dereference it.
        presenter = new VoiceMailPlayer(this, activity, handler, false);

        checkBreakPointSupport();

        refreshLayout = root.findViewById(R.id.trl_voice);
        initRefreshListeners();

        recyclerView = root.findViewById(R.id.rv_voice);

        headerLayout = root.findViewById(R.id.ll_header);
        headerName = root.findViewById(R.id.tv_header_name);

        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter is built over the records field itself, and the presenter receives that
        // adapter and the list's layout manager so it can reach the rows.
        adapter = new VoiceMailListAdapter(records, presenter);
        recyclerView.setAdapter(adapter);
        // With this set to false, load-more does not fire for a first page that does not fill the
        // screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());

        presenter.setAdapter(adapter);
        presenter.setLayoutManager(recyclerView.getLayoutManager());

        initListeners();

        if (LoginManager.getInstance().hasApiVersion()) {
            showFilterHeader();
        }

        VoiceRecordManager.getInstance().setListReady(true);
    }

    /**
     * The three sticky subscriptions also receive the last posted event of their type when
     * registration happens in onResume. onPause removes those sticky events so they are not
     * replayed on the next resume.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSTT(CallControlEvent event) {
        // Type 0 carries the STT on/off switch, and every other type is treated as a transcription
        // result.
        if (event.getType() == 0) {
            handleSttEnableChange(event);
        } else {
            handleSttResult(event);
        }
    }

    /**
     * Every String posted on the default EventBus is forwarded to the presenter as a system
     * notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSystemRing(String msg) {
        presenter.onSystemNotify(msg);
    }

    @Override
    public List<VoiceRecordModel> getRecordList() {
        return records;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清理播放状态
        PlayStateStore.getInstance().clear();
        MediaPlayerManager.getInstance().release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops all playback work: playback is paused and reset, EventBus is
        // unregistered, the sticky cache and player events are removed, downloads are cancelled,
        // the player is released and the timer service is stopped.
        presenter.pausePlayback();
        presenter.resetPlayState();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(CacheProgressEvent.class);
        EventBus.getDefault().removeStickyEvent(CacheErrorEvent.class);
        EventBus.getDefault().removeStickyEvent(MediaPlayerEvent.class);
        PlayStateStore.getInstance().clear();
        DownloadManager.getInstance().cancelAll();
        MediaPlayerManager.getInstance().release();
        activity.stopService(new Intent(activity, TimerService.class));

        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (loadMoreTask != null && !loadMoreTask.isCancelled()) {
            loadMoreTask.cancel(true);
            loadMoreTask = null;
        }

        // After the tasks are cancelled, an expanded row whose STT status is 1 is reset to 0. Its
        // icon is refreshed only when the row has a visible view holder.
        int expandedPosition = adapter.getExpandedPosition();
        if (expandedPosition > -1 && adapter.getData().size() > expandedPosition) {
            VoiceRecordModel voiceRecordModel = adapter.getItem(expandedPosition);
            if (voiceRecordModel.getSttStatus() == 1) {
                voiceRecordModel.setSttStatus(0);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(expandedPosition);
                if (holder == null) {
                    return;
                }

                BaseViewHolder viewHolder = new BaseViewHolder(holder.itemView);
                adapter.updateSttIcon(voiceRecordModel, activity,
                        viewHolder.getView(R.id.civ_transcription));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer service runs only while the fragment is resumed, because onPause stops it.
        activity.startService(new Intent(activity, TimerService.class));

        Logger.debug("VoiceMail refresh detail:%b, notify:%b", presenter.isEnabled(),
                VoiceRecordManager.getInstance().getListReady());
        // An automatic reload happens only when the presenter is enabled (not returning from the
        // detail screen) and the list-ready flag is set. An empty adapter goes through
        // refreshLayout.g(false), and a non-empty one calls refresh() directly.
        if (presenter.isEnabled() && VoiceRecordManager.getInstance().getListReady()) {
            if (adapter.getData().size() == 0) {
                refreshLayout.g(false);
            } else {
                refresh();
            }
        }

        presenter.setEnabled(true);

        // Registration is checked first, and onPause unregisters, so each pause and resume cycle
        // holds exactly one registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
