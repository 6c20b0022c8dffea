/*
 * Shows the user's conversation list under one of three filters (all, recent, archived), backed by
 * the shared list held in the ConversationManager singleton. A refresh or filter change replaces
 * that shared list with the first page of 20. Reaching the end of the list appends the next page,
 * keyed by the last row's last_msg_id. A 60-second timer recomputes display times in the
 * background. EventBus events push the current list to the adapter again. Every adapter update
 * receives a deep copy, so background tasks that change the manager's list never touch the rows on
 * screen. findView must run before onResume, because the lifecycle and event methods use
 * listAdapter without a null check.
 */
package com.jaltalin.linkus.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewbinding.ViewBinding;

import app.call.ConversationManager;
import app.call.LoginManager;
import app.brand.CallDialogs;
import app.task.TaskPoolManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.diff.BrvahAsyncDifferConfig;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.databinding.FragmentRecentMessageBinding;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.msgType.MsgTypePopupView;
import com.jaltalin.linkus.message.msgType.MsgTypeItem;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import event.ChatUnreadCountEvent;
import event.ConnectionChangeEvent;
import event.MessageStatusEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import loadmore.LoadMoreFooterView;
import log.Logger;

/**
 * Tab fragment whose base class supplies the view binding, the state view and the progress dialog
 * and toast helpers used below.
 */
public class RecentMessageFragment extends BaseTabBindingFragment<FragmentRecentMessageBinding> {

    //header msg type
    private final List<Integer> msgTypeOptions = Arrays.asList(
            R.string.voicemail_all,
            R.string.message_type_recent,
            R.string.message_type_archived
    );
    /**
     * Title string resource of the current filter. It starts as recent, matching the header text
     * set in initHeader, and buildMsgTypeOptions compares each option against it to mark the
     * checked one.
     */
    private int selectedMsgType = R.string.message_type_recent;

    /**
     * Non-null only while a next-page query runs; loadMoreConversations uses it as a guard so at
     * most one such query is in flight, and both completion paths reset it to null.
     */
    private BackgroundTask<Void, Void, ResultModel> loadMoreTask;
    /**
     * Same guard for first-page loads. While it is non-null, further calls to loadConversations,
     * from a refresh, filter change or event, do nothing.
     */
    private BackgroundTask<Void, Void, ResultModel> loadTask;
    /**
     * Subscription of the 60-second refresh timer. It is disposed on pause and before each
     * reschedule, and disposing it also shuts down the single thread it runs on.
     */
    private Disposable updateTimer;

    /**
     * Created in initAdapter; rows are replaced only through setDiffNewData, with a deep copy of
     * the manager's list.
     */
    private RecentMessageListAdapter listAdapter;

    /**
     * Creates the fragment with an empty argument bundle; nothing is read from it here.
     */
    public static RecentMessageFragment newInstance() {
        RecentMessageFragment fragment = new RecentMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentRecentMessageBinding.inflate(getLayoutInflater());
    }

    /**
     * initAdapter has to come before the listener setup below, since listAdapter is still null
     * until it runs.
     */
    @Override
    public void findView(View view) {

        initHeader(); //Header filter type
        initSwipeRefresh();
        initAdapter();

        listAdapter.setOnItemLongClickListener((adapter, view1, position) -> onItemLongClick(adapter, view1, position));
        listAdapter.setOnItemClickListener((adapter, view1, position) -> onItemClick(adapter, view1, position));

        // load more when the end of the list is reached
        listAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadMoreConversations());
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no rows yet, control goes to the swipe layout's g(false) call. Otherwise display
        // times are recomputed in the background, the manager's current list is pushed at once,
        // and the timer restarts.
        if (listAdapter.getData().size() == 0) {
            getBinding().swipe.g(false);
        } else {
            refreshLocalConversations();
            listAdapter.setDiffNewData((List<ConversationVo>) CollectionUtils.deepCopy(ConversationManager.getInstance().getConversations()));
            scheduleUpdateTask();
        }
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first. Registering also delivers the sticky ConnectionChangeEvent, which can start a
        // load.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while paused are not received; the list is re-synced from the manager in
        // the next onResume.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        if (updateTimer != null && !updateTimer.isDisposed()) {
            updateTimer.dispose();
        }
    }

    /**
     * Loads the first page of up to 20 conversations for the current filter, replacing the
     * manager's list on success. With waitForService, it polls once a second while the service is
     * not connected, up to 30 tries (about 30 s), and then queries anyway.
     */
    private void loadConversations(boolean waitForService) {
        if (loadTask == null) {
            loadTask = new BackgroundTask<Void, Void, ResultModel>() {

                @Override
                protected ResultModel doInBackground(Void... voids) {
                    if (waitForService) {
                        int times = 0;
                        while (!NetworkUtils.isServiceConnected(getContext()) && times < 30) {
                            times++;
                            Logger.info("wait for service connected...%d s", times);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Passes 0 in the position where loadMoreConversations passes the last row's
                    // last_msg_id. Here, that is the query for the first page.
                    ResultModel result = ConversationManager.getInstance().queryConversationsNotPickup(20, ConversationManager.getInstance().getFilterType(), 2, 0);
                    if (result != null && result.isSuccess()) {
                        // Clearing only after a successful query keeps the old rows on failure.
                        // The clear, add and sort all happen on the background thread, before
                        // onPostExecute reads the list.
                        ConversationManager.getInstance().clearConversations();
                        if (result.getObject() != null) {
                            ConversationManager.getInstance().addConversations((List) result.getObject());
                        }
                        // 排序
                        ConversationManager.getInstance().sortConversations();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    // The guard is cleared before anything else, so the retry button below can
                    // start a new load.
                    loadTask = null;
                    getBinding().swipe.v0();
                    if (result != null && result.isSuccess()) {
                        List<ConversationVo> conversations = ConversationManager.getInstance().getConversations();
                        listAdapter.setDiffNewData((List<ConversationVo>) CollectionUtils.deepCopy(conversations));
                        // Uses the total list size, which after this load equals the first page
                        // size. For example, 12 rows means no further page, while exactly 20
                        // leaves load-more enabled.
                        if (CollectionUtils.isNotEmpty(ConversationManager.getInstance().getConversations())) {
                            showDataView();
                            scrollToTopDelayed();
                            // 更新是否还有更多按钮
                            if (ConversationManager.getInstance().getConversations().size() < 20) {
                                listAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                listAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            showEmptyView();
                        }
                        scheduleUpdateTask();
                    } else {
                        // A failed or null result shows an error state whose button retries
                        // without waiting for the service.
                        setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue,
                                v -> loadConversations(false));
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    getBinding().swipe.v0();
                    loadTask = null;
                }
            };
            loadTask.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
        }
    }

    /**
     * Appends the next page after the last row already held by the manager. With an empty list no
     * query runs, the result stays null, and onPostExecute marks the load as failed without a
     * toast.
     */
    private void loadMoreConversations() {
        if (loadMoreTask == null) {
            loadMoreTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    ResultModel result = null;
                    int size = ConversationManager.getInstance().getConversations().size();
                    if (size > 0) {
                        // 基于最后一条消息，查询更多消息
                        int lastConversationId = ConversationManager.getInstance().getConversations().get(size - 1).getLast_msg_id();
                        // The cursor is the last row's last_msg_id, read before sorting. After a
                        // refresh it therefore refers to the last row of the sorted list.
                        result = ConversationManager.getInstance().queryConversationsNotPickup(20, ConversationManager.getInstance().getFilterType(), 2, lastConversationId);
                        if (result != null && result.isSuccess()) {
                            List<ConversationVo> list = new ArrayList<>();
                            if (result.getObject() != null) {
                                list = (List<ConversationVo>) result.getObject();
                            }
                            ConversationManager.getInstance().addConversations(list);
                            // 排序
                            ConversationManager.getInstance().sortConversations();
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    loadMoreTask = null;
                    if (result != null && result.isSuccess()) {
                        List<ConversationVo> list = new ArrayList<>();
                        if (result.getObject() != null) {
                            list = (List<ConversationVo>) result.getObject();
                        }
                        listAdapter.setDiffNewData((List<ConversationVo>) CollectionUtils.deepCopy(ConversationManager.getInstance().getConversations()));
                        // Unlike the first-page check, this tests only the page just received. For
                        // example, 40 rows held and 7 returned ends load-more, while 20 returned
                        // keeps it on.
                        if (list.size() < 20) {
                            listAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            listAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        // A failed query with a result shows the manager's message for its error
                        // code. A null result only marks the footer as failed, which lets the user
                        // retry.
                        if (result != null) {
                            int tipRes = ConversationManager.getInstance().errorToStringRes(result.getCode());
                            showToast(tipRes);
                        }
                        listAdapter.getLoadMoreModule().loadMoreFail();
                    }
                    // The timer restarts after both success and failure, so each load-more resets
                    // the 60-second countdown.
                    scheduleUpdateTask();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadMoreTask = null;
                }
            };
            loadMoreTask.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
        }
    }

    /**
     * Recomputes the display times of the manager's rows in the background, then pushes them to
     * the adapter. This task has no guard field, so timer ticks and onResume can each start one.
     */
    private void refreshLocalConversations() {
        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // An empty list skips the recompute; onPostExecute then finds it empty too and
                // changes nothing on screen.
                if (!CollectionUtils.isNotEmpty(ConversationManager.getInstance().getConversations())) {
                    return null;
                }
                ConversationManager.getInstance().refreshDisplayTimes();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (CollectionUtils.isNotEmpty(ConversationManager.getInstance().getConversations())) {
                    listAdapter.setDiffNewData((List<ConversationVo>) CollectionUtils.deepCopy(ConversationManager.getInstance().getConversations()));
                    if (!CollectionUtils.isNotEmpty(ConversationManager.getInstance().getConversations())) {
                        showEmptyView();
                        return;
                    }
                    // 更新是否还有更多按钮
                    if (ConversationManager.getInstance().getConversations().size() < 20) {
                        listAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        listAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
    }

    private void scheduleUpdateTask() {
        // Any earlier timer is disposed first, so at most one timer thread exists per fragment.
        if (updateTimer != null && !updateTimer.isDisposed()) {
            updateTimer.dispose();
            updateTimer = null;
        }
        // Each schedule creates its own single-thread executor, and doOnDispose shuts it down when
        // the subscription ends. The first tick comes 60 s after subscribing.
        ExecutorService updateExecutor = Executors.newSingleThreadExecutor(
                new CollectionUtils.NamedThreadFactory("updateTask"));
        updateTimer = Observable.interval(60, TimeUnit.SECONDS, Schedulers.from(updateExecutor))
                .doOnDispose(updateExecutor::shutdown)
                .subscribe(this::onUpdateTick);
    }


    /**
     * Runs on the timer thread and only starts the background refresh; the adapter itself is
     * touched in that task's onPostExecute.
     */
    private void onUpdateTick(Long aLong) throws Exception {
        refreshLocalConversations();
    }

    /**
     * Header
     */
    private void initHeader() {
        getBinding().llSwitchMsgType.setOnClickListener(this::showMsgTypePopup);
        // The header starts with the recent title, matching the initial selectedMsgType, and the
        // unread dot is set from the manager's current filter type.
        getBinding().tvSelectHeader.setText(R.string.message_type_recent);
        updateUnreadTip();
    }

    private void initAdapter() {
        listAdapter = new RecentMessageListAdapter();
        getBinding().recyclerView.setAdapter(listAdapter);
        // Load-more is not triggered while the rows do not fill the screen, and the footer uses
        // LoadMoreFooterView.
        listAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        listAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());

        DiffUtil.ItemCallback<ConversationVo> diffItemCallback = new DiffUtil.ItemCallback<ConversationVo>() {
            @Override
            public boolean areItemsTheSame(@NonNull ConversationVo oldItem, @NonNull ConversationVo newItem) {
                // Rows are matched by conversation id, so a conversation that moves after sorting
                // is animated as a move instead of a remove and insert.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull ConversationVo oldItem, @NonNull ConversationVo newItem) {
                // A row is rebound only when one of these fields differs; a change to any other
                // field does not redraw it. Both items need a to_user object, since its fields are
                // read directly.
                return Objects.equals(oldItem.getDisplayTime(), newItem.getDisplayTime())
                        && Objects.equals(oldItem.getMsg_body(), newItem.getMsg_body())
                        && Integer.valueOf(oldItem.getMsg_type()).equals(newItem.getMsg_type())
                        && Integer.valueOf(oldItem.getDelivery_status()).equals(newItem.getDelivery_status())
                        && Objects.equals(oldItem.getTo_user().getPhotoPath(), newItem.getTo_user().getPhotoPath())
                        && Objects.equals(oldItem.getTo_user().getAvatar(), newItem.getTo_user().getAvatar())
                        && Objects.equals(oldItem.getTo_user().getName(), newItem.getTo_user().getName())
                        && Integer.valueOf(oldItem.getIs_muted()).equals(newItem.getIs_muted())
                        && Integer.valueOf(oldItem.getIs_archived()).equals(newItem.getIs_archived())
                        && oldItem.getUnReadCount() == newItem.getUnReadCount()
                        && Boolean.valueOf(oldItem.isLast()).equals(newItem.isLast());
            }
        };

        // Diffs are computed on the SDK executor instead of the main thread, so rows change only
        // after setDiffNewData has returned.
        BrvahAsyncDifferConfig<ConversationVo> diffConfig = new BrvahAsyncDifferConfig.Builder<>(diffItemCallback)
                .setBackgroundThreadExecutor(TaskPoolManager.getInstance().getSdkExecutor())
                .build();

        listAdapter.setDiffConfig(diffConfig);
    }

    private void initSwipeRefresh() {
        getBinding().swipe.setOnRefreshListener(new me.dkzwm.widget.srl.a_2() {
            @Override
            public void b() {
                // Pull-to-refresh reloads the first page and first waits up to about 30 s for the
                // service.
                loadConversations(true);
            }
        });
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        showItemMenu(position);
        // Returns true, so the long press is reported as consumed.
        return true;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the adapter's own copy, so the conversation passed on is the row the user
        // tapped, even if the manager's list has changed since.
        ConversationVo conversation = (ConversationVo) adapter.getData().get(position);
        MessageActivity.start(getActivity(), conversation);
    }

    /**
     * The filter is stored in the manager before loading, because the load task reads
     * getFilterType. If a load is already running, none starts here, and that load keeps whatever
     * filter it already read.
     */
    private void onMsgTypeSelected(List<MsgTypeItem> options, int index) {
        MsgTypeItem selected = options.get(index);
        selectedMsgType = selected.getTitleRes();
        ConversationManager.getInstance().setFilterType(options.get(index).getType());
        getBinding().tvSelectHeader.setText(selectedMsgType);
        updateUnreadTip();
        loadConversations(false);
        scrollToTopDelayed();
    }

    private void updateUnreadTip() {
        boolean hasUnread = false;
        // Filter type 0 (recent) asks hasUnread(1) and type 1 (archived) asks hasUnread(0). Any
        // other type, such as 2 for all, hides the dot.
        if (ConversationManager.getInstance().getFilterType() == 0) {
            hasUnread = ConversationManager.getInstance().hasUnread(1);
        } else if (ConversationManager.getInstance().getFilterType() == 1) {
            hasUnread = ConversationManager.getInstance().hasUnread(0);
        }
        getBinding().bvUnreadTip.showDotView(hasUnread);
    }

    private void scrollToTop() {
        getBinding().recyclerView.scrollToPosition(0);
    }

    private void showMsgTypePopup(View anchor) {
        // Options are rebuilt on every open, so the check mark follows selectedMsgType. The
        // selection index passed back indexes this same list.
        List<MsgTypeItem> options = buildMsgTypeOptions();
        new popup.Popup.PopupBuilder(anchor.getContext())
                .s(false)
                .m(true)
                .q(true)
                .i(new MsgTypePopupView(anchor.getContext(), options, i -> onMsgTypeSelected(options, i)))
                .H();
    }

    /**
     * Builds one option per entry of msgTypeOptions, in that order (all, recent, archived),
     * mapping titles to filter types: recent to 0, archived to 1, all to 2.
     */
    private List<MsgTypeItem> buildMsgTypeOptions() {
        List<MsgTypeItem> options = new ArrayList<>();
        for (int opt : msgTypeOptions) {
            MsgTypeItem option = new MsgTypeItem(opt, opt == selectedMsgType);
            switch (opt) {
                case R.string.message_type_recent:
                    option.setType(0);
                    break;
                case R.string.message_type_archived:
                    option.setType(1);
                    break;
                case R.string.voicemail_all:
                    option.setType(2);
                    break;
            }
            options.add(option);
        }
        return options;
    }

    private void showItemMenu(int position) {
        // The menu is told whether the row is archived (is_archived == 1). Both callbacks ignore
        // the chosen index and act on the row captured here.
        ConversationVo option = listAdapter.getItem(position);
        CallDialogs.showArchiveMenu(activity,
                option.getIs_archived() == 1,
                i -> onArchiveChoice(option, i),
                i -> onDeleteChoice(option, i));
    }

    private void deleteConversation(ConversationVo conversation) {
        // Nothing is sent while the chat connection is down or the login system flag is set; each
        // case shows its own toast.
        if (!ConversationManager.getInstance().isConnected()) {
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }

        // The progress dialog opens in onPreExecute and closes in onPostExecute. Only a failed,
        // non-null result shows a toast, and this method does not change the list itself. It runs
        // with execute() rather than on the SDK executor.
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return ConversationManager.getInstance().deleteConversation(conversation.getId());
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                super.onPostExecute(result);
                closeProgressDialog();
                if (result != null && !result.isSuccess()) {
                    int errorRes = ConversationManager.getInstance().errorToStringRes(result.getCode());
                    showToast(errorRes);
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(-1);
            }
        }.execute();
    }

    private void onArchiveChoice(ConversationVo conversation, int choice) {
        toggleArchive(conversation);
    }

    private void onDeleteChoice(ConversationVo conversation, int choice) {
        deleteConversation(conversation);
    }

    /**
     * Flips the archive state: a row with is_archived 0 is sent as archive true, and any other
     * value as false. The checks and the dialog and toast handling match deleteConversation.
     */
    private void toggleArchive(ConversationVo conversation) {

        if (!ConversationManager.getInstance().isConnected()) {
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }

        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return ConversationManager.getInstance().archiveConversation(conversation.getId(), (conversation.getIs_archived() == 0));
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                super.onPostExecute(result);
                closeProgressDialog();
                if (result != null && !result.isSuccess()) {
                    int errorRes = ConversationManager.getInstance().errorToStringRes(result.getCode());
                    showToast(errorRes);
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(-1);
            }
        }.execute();
    }

    @Override
    public View showEmptyView() {
        // Attaches the state view to the swipe layout. The empty text joins two strings with a
        // blank line between them.
        stateView = StateView.h(getBinding().swipe);
        View v = stateView.o();
        TextView message = v.findViewById(R.id.tv_message);
        ImageView img = v.findViewById(R.id.iv_state);
        message.setText(getString(R.string.im_defaultpage) + "\n\n" + getString(R.string.im_defaultpage2));
        img.setImageResource(R.drawable.default_page_im);
        return v;
    }


    /**
     * chat event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnreadCountEvent(ChatUnreadCountEvent event) {
        // Only events of type 2 are handled here; all others are ignored.
        if (event.getType() != 2) {
            return;
        }
        // A reload event refreshes the dot and the first page, unless a load is already running.
        if (event.isReload()) {
            updateUnreadTip();
            loadConversations(false);
        } else if (event.getOperation() != null) {
            // An operation event pushes the manager's current list and switches between the empty
            // and data views; only an archived operation also updates the dot.
            if (Objects.equals(event.getOperation().getOperat(), "archived")) {
                updateUnreadTip();
            }
            listAdapter.setDiffNewData((List<ConversationVo>) CollectionUtils.deepCopy(ConversationManager.getInstance().getConversations()));
            if (!CollectionUtils.isNotEmpty(ConversationManager.getInstance().getConversations())) {
                showEmptyView();
            } else {
                showDataView();
            }

        } else {
            // Any other type-2 event only updates the unread dot.
            updateUnreadTip();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleConnectionChange(ConnectionChangeEvent event) {
        // Sticky delivery means the last posted connection state arrives as soon as onResume
        // registers. Status 3 is ignored.
        int status = event.getStatus();

        if (status == 3) {
            return;
        }
        // With a network available, the first page is reloaded after waiting for the service;
        // otherwise nothing happens.
        if (NetworkUtils.isNetworkAvailable()) {
            loadConversations(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageStatusEvent(MessageStatusEvent event) {
        // Events with code -20140 never refresh the list.
        if (event == null || event.getCode() == -20140) {
            return;
        }
        MsgsVo msgsVo = event.getMsgsVo();
        // sent messages of unpicked-up conversations with result 20140 don't refresh the list
        if (msgsVo == null || (msgsVo.isSend() && event.getCode() == 20140 && msgsVo.isUnPickup())) {
            return;
        }
        // An empty manager list leaves the screen as it is; otherwise the rows are refreshed and
        // the list scrolls to the top.
        if (CollectionUtils.isNotEmpty(ConversationManager.getInstance().getConversations())) {
            showDataView();
            listAdapter.setDiffNewData((List<ConversationVo>) CollectionUtils.deepCopy(ConversationManager.getInstance().getConversations()));
            scrollToTopDelayed();
        }
    }

    private void scrollToTopDelayed() {
        // The scroll is posted 500 ms later rather than run at once. Since diffs are computed on
        // the SDK executor, the rows may still be changing when setDiffNewData returns.
        getBinding().recyclerView.postDelayed(this::scrollToTop, 500);
    }
}
