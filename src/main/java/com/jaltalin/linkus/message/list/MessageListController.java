/*
 * Keeps a chat screen's message list in step with the server and with live events, and shows it in
 * a RecyclerView through a diffing adapter. The list in messages is sorted, its timestamp flags
 * are recomputed, and a copy of it is handed to the adapter after each change. History is fetched
 * in pages of 20 on a background executor: first a reload, then older pages as the user scrolls
 * up. Incoming and sent messages either patch an existing entry, matched by msg_id or request_id,
 * or are wrapped and inserted. An animated three-dot header shows loading, and onDestroy stops its
 * animators and releases the helper and pending handler work.
 */
package com.jaltalin.linkus.message.list;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.forward.MessageForwardActivity;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.message.vo.UserVo;
import com.jaltalin.linkus.model.ResultModel;

import app.call.ConversationManager;
import app.call.LoginManager;

import app.extension.sync.ExtensionManager;

import app.task.TaskPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import chat.ChatContext;

import event.LiveChatReadStatusEvent;
import event.MessageStatusEvent;
import event.MsgFileDownloadEvent;

import app.message.item.MessageActionListener;

import app.download.FileDownloader;

import helper.MessageListHelper;

import log.Logger;

/**
 * 消息列表控制器
 * <p>
 * 负责消息的加载、显示、更新等核心功能
 */
public class MessageListController {
    private ImageView background;
    private RecyclerView recyclerView;
    /**
     * Message list in display order, oldest first; index 0 supplies the paging anchor for the next
     * older page. It is shared by the event handlers, the fetch callback and the adapter's action
     * callbacks.
     */
    private List<MsgWrapVo> messages;
    private MsgAdapter adapter;
    /**
     * Handler for the thread that built the controller; it is passed to the helper and cleared in
     * onDestroy.
     */
    private Handler handler;
    private MessageListHelper listHelper;
    private ChatContext chatContext;

    /**
     * Header view from the latest showLoadingHeader call; each call inflates a fresh view and
     * replaces the previous one here.
     */
    private View loadingView;
    /**
     * Animators driving the three dots of the loading header; they are cancelled and the list is
     * emptied whenever the header goes away or the screen is destroyed.
     */
    private final List<ValueAnimator> loadingAnimators = new ArrayList<>();
    private final View rootView;
    /**
     * When true, every history fetch first waits for login and always re-fetches the conversation
     * before requesting history.
     */
    private final boolean liveChat;

    /**
     * 构造函数
     *
     * @param chatContext 聊天上下文
     * @param rootView    根视图
     */
    public MessageListController(ChatContext chatContext, View rootView, boolean liveChat) {
        this.chatContext = chatContext;
        this.rootView = rootView;
        this.liveChat = liveChat;
        // initialize builds the views and adapter and starts the first reload, so the object is
        // usable as soon as the constructor returns.
        initialize();
    }


    /**
     * 更新消息时间显示
     * <p>
     * 根据消息的发送时间，确定是否显示消息的时间戳。
     * 如果与上一条消息的发送时间间隔不超过 300，则不显示时间戳；
     * 否则，显示时间戳。
     *
     * @param authMessages 消息列表
     */
    private synchronized void updateTimeDisplay(List<MsgWrapVo> authMessages) {
        // Null or empty input leaves every flag untouched.
        if (!CollectionUtils.isNotEmpty(authMessages)) {
            return;
        }
        MsgWrapVo lastMsgWrapVo = null;
        for (MsgWrapVo msgWrapVo : authMessages) {
            // Each message is compared only with the one just before it, so a run of close
            // messages keeps hiding times. Example with send times 1000, 1200, 1600: 1000 shows
            // and is first, 1200 (gap 200) is hidden, 1600 (gap 400 > 300) shows but is not first.
            if (lastMsgWrapVo != null && (msgWrapVo.getSend_time() - lastMsgWrapVo.getSend_time() <= 5 * 60)) {
                msgWrapVo.setShowTime(false);
                msgWrapVo.setFirst(false);
            } else {
                // Only the very first message gets first=true; later messages that start a new
                // time group get false.
                msgWrapVo.setFirst(lastMsgWrapVo == null);
                msgWrapVo.setShowTime(true);
            }
            lastMsgWrapVo = msgWrapVo;
        }
    }


    /**
     * 更新消息列表中的现有消息
     * <p>
     * 此方法通过 requestId 或消息 ID 在消息列表中查找已存在的同一条消息，
     * 找到后用新消息的 ID、发送时间、发送状态、会话 ID 和标记更新它。
     *
     * @param msgsVo     消息对象，包含需要更新的消息信息
     * @return 找到并更新了现有消息时返回 true
     */
    private boolean updateExistingMessage(MsgsVo msgsVo) {
        // A null message or an empty list finds nothing and returns false, so the caller goes on
        // to insert.
        if (msgsVo != null && CollectionUtils.isNotEmpty(messages)) {
            boolean found = false;
            for (MsgWrapVo msgWrapVo : messages) {
                MsgsVo oldMsgsVo = msgWrapVo.getMsgsVo();
                if (oldMsgsVo != null) {
                    // Two match rules. The request_id rule applies only when the new message is
                    // both unpicked-up and sent and has a non-empty request_id. The msg_id rule
                    // needs both ids to be other than -1, so two messages without a server id
                    // never match each other.
                    if ((msgsVo.isUnPickup() && msgsVo.isSend()
                            && !TextUtils.isEmpty(msgsVo.getRequest_id()) && Objects.equals(oldMsgsVo.getRequest_id(), msgsVo.getRequest_id()))
                            || (msgsVo.getMsg_id() != -1 && oldMsgsVo.getMsg_id() != -1 && msgsVo.getMsg_id() == oldMsgsVo.getMsg_id())) {
                        // 消息已存在，更新发送时间
                        msgWrapVo.getMsgsVo().setMsg_id(msgsVo.getMsg_id());
                        msgWrapVo.setSend_time(msgsVo.getSend_time());
                        msgWrapVo.getMsgsVo().setSend_time(msgsVo.getSend_time());
                        msgWrapVo.getMsgsVo().setDelivery_status(msgsVo.getDelivery_status());
                        msgWrapVo.getMsgsVo().setCnv_id(msgsVo.getCnv_id());
                        msgWrapVo.getMsgsVo().setTag(msgsVo.getTag());
                        // Only the first matching entry is patched. Fields outside the six copied
                        // ones, such as the sender or the files, keep their old values.
                        found = true;
                        break;
                    }
                }
            }
            return found;
        }
        return false;
    }

    /**
     * 插入新消息
     * <p>
     * 该方法负责在后台线程中处理新消息的插入工作，包括文件的处理和消息时间的更新。
     * 它确保了在主线程中安全地更新UI，并在文件处理完成后更新消息列表。
     *
     * @param msgsVo 消息对象，包含要插入的消息信息
     */
    private void insertMessage(MsgsVo msgsVo) {
        // The wrapper is built on the calling thread. Only the file download-state lookup runs in
        // the background.
        MsgWrapVo newMsg = wrapMessage(msgsVo);
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // 处理消息中的文件
                MsgsVo msgsVo = newMsg.getMsgsVo();
                // Plain images are skipped here; GIFs and files with no type or a non-image type
                // get their current download state.
                if (CollectionUtils.isNotEmpty(msgsVo.getFilesVoList())) {
                    for (FileVo fileVo : msgsVo.getFilesVoList()) {
                        String type = fileVo.getType();
                        // 仅处理非图片文件和 GIF
                        if (TextUtils.isEmpty(type) || !type.contains("image") || type.equals("image/gif")) {
                            // 获取文件的下载状态并更新
                            fileVo.setFileDownloadState(FileDownloader.getInstance().getDownloadState(fileVo));
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Checked again because the list may have gained the same message while the
                // background step ran, for example through appendMessage. Patching it in place
                // returns without adding, sorting or refreshing the adapter.
                if (updateExistingMessage(msgsVo)) return;

                // The new message is appended and then sorted into place, so it can land anywhere,
                // not only at the end.
                messages.add(newMsg);

                // 对消息列表进行重新排序
                Collections.sort(messages);

                // 更新消息时间
                updateTimeDisplay(messages);

                // 更新UI，滚动到最后一条消息
                adapter.setDiffNewData((List<MsgWrapVo>) CollectionUtils.copy(messages));

                // Every newly inserted message scrolls the list to its end, including one that
                // sorts into the middle.
                scrollToBottomDelayed();

                // 如果消息不是转接队列消息且类型不为 1，则标记会话已读
                if (!msgsVo.isTransferQueue() && msgsVo.getMsg_type() != 1) {
                    // Messages from the transfer queue and those of msg_type 1 leave the
                    // conversation's read state as it is.
                    ConversationManager.getInstance().markConversationRead(msgsVo.getCnv_id());
                }
            }
        }.execute();


    }

    /**
     * 将消息列表滚动到底部
     * <p>
     * 该方法确保RecyclerView中的项目数量大于0，然后将滚动位置设置为最后一个项目。
     */
    private void scrollToBottom() {
        // 检查adapter中的项目数量是否大于0
        if (adapter.getItemCount() > 0) {
            // 如果项目数量大于0，滚动到最后一个项目
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }


    /**
     * 加载更多消息
     * <p>
     * 该方法负责处理用户触发的“加载更多”操作，主要逻辑是检查是否仍在加载中，
     * 如果不在加载中，则调用fetchMessages方法来获取更多消息。
     */
    private void loadMoreMessages() {
        // 检查是否仍在加载数据，如果是，则直接返回
        if (adapter.getUpFetchModule().isUpFetching()) {
            // Stops a second page request while one is still in flight, because both would use the
            // same oldest msg_id as their anchor.
            return;
        }

        // 调用fetchMessages方法来获取更多消息
        fetchMessages(false);
    }


    /**
     * Any touch on the list asks the input controller whether to collapse the panel. Returning
     * false leaves the event unconsumed, so scrolling and item clicks still work.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        chatContext.inputController.shouldCollapseInputPanel();
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onResume() {
    }

    /**
     * Copies the animator's current float value, between 0 and -20, into the dot's vertical
     * offset. The second and third methods do the same for their dots.
     */
    private static void updateDot1Translation(View dot1, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        dot1.setTranslationY(value);
    }

    private static void updateDot2Translation(View dot2, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        dot2.setTranslationY(value);
    }

    private static void updateDot3Translation(View dot3, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        dot3.setTranslationY(value);
    }

    /**
     * Does nothing when the item at this position has no view yet, which is why scrollToLatest
     * posts this call after a first scroll.
     */
    private void scrollToPositionBottom(LinearLayoutManager linearLayoutManager, int position) {
        View view = linearLayoutManager.findViewByPosition(position);
        if (view != null) {
            int height = view.getMeasuredHeight();
            // The offset puts the item's bottom edge at the list's bottom edge. Example: list 1600
            // px tall, item 300 px, offset 1300.
            linearLayoutManager.scrollToPositionWithOffset(position, recyclerView.getMeasuredHeight() - height);
        }
    }

    /**
     * 在更新或发送完成后刷新界面
     * <p>
     * 该方法负责在更新或发送消息后刷新消息列表。它确保消息列表按照时间顺序排序，
     * 同时更新消息的显示时间，最后将更新后的消息列表设置为适配器的数据源，
     * 并滚动到消息列表的底部以显示最新消息。
     *
     * @param newMessage 更新后的消息
     */
    private void refreshAfterUpdate(MsgWrapVo newMessage) {
        // A null message skips the sort and refresh entirely; otherwise the whole list is
        // re-sorted, not just this entry.
        if (newMessage == null) {
            return;
        }

        // 对消息列表进行排序，确保消息按照时间顺序排列
        Collections.sort(messages);
        // 更新消息的显示时间，确保每条消息都有正确的时间戳
        updateTimeDisplay(messages);

        /// 更新 adapter 中的数据
        adapter.setDiffNewData((List<MsgWrapVo>) CollectionUtils.copy(messages));

        // 滚动到消息列表的底部，以显示最新消息
        scrollToBottomDelayed();
    }


    /**
     * 刷新发送者信息
     * <p>
     * 该方法通过遍历消息列表，检查每条消息的发送者信息，并与新的会话信息进行比较。若发现不匹配，则更新消息的发送者信息。
     * 同时刷新消息中文件的下载状态，最后更新适配器的数据。
     */
    private void refreshSenderInfo() {
        // With no messages nothing is refreshed, including the adapter.
        if (CollectionUtils.isNotEmpty(messages)) {
            // 获取新的会话信息
            UserVo newSender = ConversationManager.getInstance().getCnvCache().getConversationVo().getTo_user();
            // Every message not sent by the current user whose sender name differs from the cached
            // conversation peer takes that peer as its sender and photo.
            for (MsgWrapVo msg : messages) {
                MsgsVo msgsVo = msg.getMsgsVo();

                // 检查消息的发送者信息是否与新的会话信息匹配
                if (!msg.isSelf() && !Objects.equals(msgsVo.getSender().getName(), newSender.getName())) {
                    // 更新消息的发送者信息
                    msgsVo.setSender(newSender);
                    msg.setPhotoPath(newSender.getPhotoPath());
                }

                // Unlike the insert path, download states are refreshed here for every file, plain
                // images included; null entries are skipped.
                if (msgsVo != null) {
                    List<FileVo> files = msgsVo.getFilesVoList();
                    if (CollectionUtils.isNotEmpty(files)) {
                        for (FileVo fileVo : files) {
                            if (fileVo == null) {
                                continue;
                            }
                            FileDownloadState downloadState = FileDownloader.getInstance().getDownloadState(fileVo);
                            fileVo.setFileDownloadState(downloadState);
                        }
                    }
                }

            }

            // 更新适配器的数据
            adapter.setDiffNewData((List<MsgWrapVo>) CollectionUtils.copy(messages));
        }
    }

    /**
     * 重新排序并刷新适配器
     * <p>
     * 该方法确保消息列表按照时间顺序排序后，更新时间显示，并将排序后的消息列表设置为适配器的新数据。
     * 最后滚动到列表底部，确保最新消息可见。
     */
    private void resortAndRefresh() {
        // 对消息列表进行排序
        Collections.sort(messages);
        // 更新时间显示
        updateTimeDisplay(messages);
        // 设置适配器的新数据
        adapter.setDiffNewData((List<MsgWrapVo>) CollectionUtils.copy(messages));
        // Needed after an in-place update because a changed send_time can move the message within
        // the sorted order.
        scrollToBottomDelayed();
    }

    /**
     * The animators are stopped first so they no longer move dots in a header that is about to be
     * detached.
     */
    private void removeLoadingHeader() {
        cancelLoadingAnimators();
        if (adapter != null && loadingView != null) {
            adapter.removeHeaderView(loadingView);
        }
    }

    private void cancelLoadingAnimators() {
        for (ValueAnimator animator : loadingAnimators) {
            animator.cancel();
        }
        // Clearing the list keeps animators from earlier headers from piling up across repeated
        // show and remove cycles.
        loadingAnimators.clear();
    }


    /**
     * 将MsgsVo对象封装为MsgWrapVo对象。
     *
     * @param msgsVo 要封装的消息对象。
     * @return 封装后的消息封装对象。
     */
    private MsgWrapVo wrapMessage(MsgsVo msgsVo) {
        // Called for every message that enters the list, so the self flag, copied send time and
        // photo path are always set the same way.
        MsgWrapVo msgWrapVo = new MsgWrapVo();
        msgWrapVo.setMsgsVo(msgsVo);

        // 设置消息的发送时间
        msgWrapVo.setSend_time(msgsVo.getSend_time());

        // 判断消息是否由当前用户发送
        // 如果发送者类型为用户类型且用户号与当前用户号一致，则判定为当前用户发送
        msgWrapVo.setSelf(msgsVo.getSender().getUser_type() == 1
                && Objects.equals(ExtensionManager.getInstance().getUserNo(), msgsVo.getSender().getUser_no()));

        // 设置消息的照片路径
        msgWrapVo.setPhotoPath(msgsVo.getSender().getPhotoPath());
        // isSelf is true only when the sender's user_type is 1 and its user_no equals the current
        // extension's user number.
        return msgWrapVo;
    }


    /**
     * 加载或者更新消息列表。
     *
     * @param isReload 如果为true，则从最近的消息开始重新加载；如果为false，则从当前最早一条消息的ID开始加载更早的消息。
     */
    private void fetchMessages(boolean isReload) {
        Logger.info("fetchMessages isReload = " + isReload);
        // With neither a conversation object nor a valid cnvId there is nothing to fetch, and no
        // loading state is touched.
        if (chatContext.session.getConversationVo() == null && chatContext.session.getCnvId() == -1) {
            return;
        }

        // 获取会话 ID
        long cnvId = chatContext.session.getConversationVo() != null ? chatContext.session.getConversationVo().getId() : chatContext.session.getCnvId();

        // Paging anchor: 0 on a reload or an empty list; otherwise the msg_id of the oldest
        // message held, so the server returns messages before it.
        long lastMsgId;
        // An empty list turns a paging request into a reload-style fetch with anchor 0.
        if (CollectionUtils.isNotEmpty(messages) && !isReload) {
            adapter.getUpFetchModule().setUpFetching(true);
            // Marks a page fetch as in flight so loadMoreMessages ignores further triggers until
            // onPostExecute clears it.
            lastMsgId = messages.get(0).getMsgsVo().getMsg_id();
        } else {
            adapter.getUpFetchModule().setUpFetching(false);
            lastMsgId = 0;
        }
        // Up-fetch stays disabled while this request runs and is re-enabled in onPostExecute,
        // whatever the outcome.
        adapter.getUpFetchModule().setUpFetchEnable(false);

        // Runs on the SDK executor from TaskPoolManager, not through plain execute() as
        // insertMessage does.
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                // 实时聊天或网络不可用时先等待连接
                if (liveChat || !NetworkUtils.isNetworkAvailable(recyclerView.getContext())) {
                    // Blocks this background thread until login completes, so the history request
                    // does not start before the connection is ready.
                    ConversationManager.getInstance().waitForLogin();
                }
                // Outside live chat, when the conversation object is present and the peer's
                // user_type is not 5, history is requested directly. Otherwise the conversation is
                // re-fetched first, and it replaces the session's copy.
                if (!liveChat && chatContext.session.getConversationVo() != null
                        && chatContext.session.getConversationVo().getTo_user().getUser_type() != 5) {
                    return ConversationManager.getInstance().requestHistoryWithRetry(cnvId, lastMsgId, 20);
                }
                // On this path a failed or null conversation fetch is returned as is and no
                // history is requested.
                ResultModel resultModel = ConversationManager.getInstance().fetchConversation(cnvId);
                if (resultModel != null && resultModel.isSuccess()) {
                    ConversationVo result = (ConversationVo) resultModel.getObject();
                    // The re-fetched conversation replaces the session's copy before history is
                    // requested, so later read-status checks use the new peer data.
                    chatContext.session.setConversationVo(result);
                } else {
                    return resultModel;
                }

                return ConversationManager.getInstance().requestHistoryWithRetry(cnvId, lastMsgId, 20);
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                // The loading header is removed on success and on failure alike.
                removeLoadingHeader();
                // Turned back on at once, so the later setUpFetchEnable call can narrow it based
                // on the page size.
                adapter.getUpFetchModule().setUpFetchEnable(true);
                if (resultModel != null && resultModel.isSuccess()) {
                    if (resultModel.getObject() != null) {
                        List<MsgsVo> moreMessage = (List<MsgsVo>) resultModel.getObject();
                        if (CollectionUtils.isNotEmpty(moreMessage)) {
                            List<MsgWrapVo> wrappedMessages = new ArrayList<>();
                            for (MsgsVo msgsVo : moreMessage) {
                                MsgWrapVo msgWrapVo = wrapMessage(msgsVo);
                                MsgsVo contentMsgs = msgWrapVo.getMsgsVo();

                                // 根据对方的已读位置设置已读状态
                                if (chatContext.session.getConversationVo().getTo_user() != null) {
                                    // A message counts as read by the peer when its msg_id is at
                                    // or below the peer's read_msg_id. Example: read_msg_id 105
                                    // marks 100 to 105 read and 106 unread.
                                    contentMsgs.setLiveChatRead(contentMsgs.getMsg_id() <= chatContext.session.getConversationVo().getTo_user().getRead_msg_id());
                                }
                                if (CollectionUtils.isNotEmpty(contentMsgs.getFilesVoList())) {
                                    for (FileVo fileVo : contentMsgs.getFilesVoList()) {
                                        String type = fileVo.getType();
                                        // Same filter as insertMessage: GIFs and non-image files
                                        // get their download state; plain images are left as they
                                        // are.
                                        if (TextUtils.isEmpty(type) || !type.contains("image") || type.equals("image/gif")) {
                                            FileDownloadState downloadState = FileDownloader.getInstance().getDownloadState(fileVo);
                                            fileVo.setFileDownloadState(downloadState);
                                        }
                                    }
                                }
                                wrappedMessages.add(msgWrapVo);
                            }
                            // Only the new batch is sorted. It is then put in front of the
                            // existing messages, which assumes every fetched message is older than
                            // those already held.
                            Collections.sort(wrappedMessages);// 对获取的消息进行排序
                            if (isReload) {
                                messages.clear();
                            }
                            // On a reload the list was just cleared, so the batch becomes the
                            // whole list; on paging the older page goes before the current oldest
                            // entry.
                            messages.addAll(0, wrappedMessages);
                            updateTimeDisplay(messages);
                        }
                        // 检查是否还有更多消息可加载
                        adapter.getUpFetchModule().setUpFetchEnable(moreMessage.size() >= 20);
                        // 更新适配器数据
                        adapter.setDiffNewData((List<MsgWrapVo>) CollectionUtils.copy(messages));
                        // Only a reload jumps to the newest message. Paging leaves the scroll
                        // position where the user is.
                        if (isReload) {
                            scrollToLatest();
                        }
                    }
                } else if (resultModel != null) {
                    // A failed result shows the manager's error text for its code; a null result
                    // shows nothing.
                    ToastUtils.show(ConversationManager.getInstance().errorToStringRes(resultModel.getCode()));
                }

                // Cleared in every path, including failures and empty pages, so the next page
                // request is not blocked.
                adapter.getUpFetchModule().setUpFetching(false);
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
    }

    /**
     * 初始化相关组件
     * <p>
     * 该方法初始化视图和处理程序，并设置 MessageListHelper 组件。
     * 初始化分为几个步骤：首先调用 initViews 方法来设置基本的视图，
     * 然后初始化一个 Handler 对象，
     * 最后创建一个 MessageListHelper 对象，该对象负责管理消息列表相关的操作。
     */
    private void initialize() {
        // 初始化视图
        initViews();

        // 初始化处理程序
        handler = new Handler();

        // 初始化 MessageListHelper 组件
        listHelper = new MessageListHelper(chatContext.context, rootView, recyclerView, adapter, handler);
    }

    /**
     * Must run before recyclerView.setAdapter in initViews, so paging and diffing are in place
     * before the first data arrives.
     */
    private void setupAdapterCallbacks() {
        // 设置适配器的分页加载逻辑
        adapter.getUpFetchModule().setUpFetchEnable(true);
        // Paging starts when the first item comes into view, and it calls loadMoreMessages, which
        // fetches the next older page.
        adapter.getUpFetchModule().setStartUpFetchPosition(0);
        adapter.getUpFetchModule().setOnUpFetchListener(this::loadMoreMessages);

        // 设置适配器的差异数据处理回调
        adapter.setDiffCallback(new DiffUtil.ItemCallback<MsgWrapVo>() {
            @Override
            public boolean areContentsTheSame(@NonNull MsgWrapVo oldItem, @NonNull MsgWrapVo newItem) {
                //如果是文件，比较下载状态
                if (oldItem.getMsgsVo().getMsg_type() == 0) {
                    List<FileVo> newFilesVoList = newItem.getMsgsVo().getFilesVoList();
                    List<FileVo> oldFilesVoList = oldItem.getMsgsVo().getFilesVoList();
                    if (CollectionUtils.isNotEmpty(newFilesVoList)) {
                        for (int i = 0, size = newFilesVoList.size(); i < size; i++) {
                            FileVo newFileVo = newFilesVoList.get(i);
                            // Old and new file lists are read at the same index, so a change in
                            // any one file's download state marks the row as changed.
                            FileVo oldFileVo = oldFilesVoList.get(i);
                            FileDownloadState newState = newFileVo.getFileDownloadState();
                            FileDownloadState oldState = oldFileVo.getFileDownloadState();
                            if (!Objects.equals(newState, oldState)) {
                                return false;
                            }
                        }
                    }
                }

                // Rows are redrawn when any of these visible fields differ: time flag, photo,
                // files, send time, sender name, body, delivery status, read flag, tag or type.
                return oldItem.getSend_time() == newItem.getSend_time() && oldItem.isShowTime() == newItem.isShowTime()
                        && Objects.equals(oldItem.getPhotoPath(), newItem.getPhotoPath())
                        && Objects.equals(oldItem.getMsgsVo().getFiles(), newItem.getMsgsVo().getFiles())
                        && oldItem.getMsgsVo().getSend_time() == newItem.getMsgsVo().getSend_time()
                        && Objects.equals(oldItem.getMsgsVo().getSender().getName(), newItem.getMsgsVo().getSender().getName())
                        && Objects.equals(oldItem.getMsgsVo().getMsg_body(), newItem.getMsgsVo().getMsg_body())
                        && oldItem.getMsgsVo().getDelivery_status() == newItem.getMsgsVo().getDelivery_status()
                        && oldItem.getMsgsVo().isLiveChatRead() == newItem.getMsgsVo().isLiveChatRead()
                        && Objects.equals(oldItem.getMsgsVo().getTag(), newItem.getMsgsVo().getTag())
                        && oldItem.getMsgsVo().getMsg_type() == (newItem.getMsgsVo().getMsg_type());
            }

            // Identity uses msg_id when the old item has one, otherwise a shared non-empty
            // request_id. A message sent locally keeps its row after the server assigns it an id.
            @Override
            public boolean areItemsTheSame(@NonNull MsgWrapVo oldItem, @NonNull MsgWrapVo newItem) {
                // 比较 item 的 ID 或其他唯一标识符
                return (oldItem.getMsgsVo().getMsg_id() != -1 && oldItem.getMsgsVo().getMsg_id() == newItem.getMsgsVo().getMsg_id()) ||
                        (!TextUtils.isEmpty(oldItem.getMsgsVo().getRequest_id()) && Objects.equals(oldItem.getMsgsVo().getRequest_id(), newItem.getMsgsVo().getRequest_id()));
            }
        });
    }


    /**
     * 初始化视图和设置滚动监听器
     * <p>
     * 该方法负责初始化消息列表的视图组件，并设置RecyclerView的滚动监听器。
     * 它主要包括设置背景图像、RecyclerView的触摸监听器、滚动状态监听器、适配器和分页加载逻辑。
     * 通过这些设置，确保消息列表在用户交互时能够正确响应，并提供流畅的滚动体验。
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // 初始化背景图像视图
        background = rootView.findViewById(R.id.message_activity_background);

        // 初始化消息列表视图
        recyclerView = rootView.findViewById(R.id.vrv_message_list);

        // 禁止父视图拦截消息列表的触摸事件
        recyclerView.requestDisallowInterceptTouchEvent(true);

        // 添加滚动监听器，当列表开始滚动时收起输入面板
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Both dragging and settling count, so a fling also collapses the input panel.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    chatContext.inputController.shouldCollapseInputPanel();
                }
            }
        });

        // 设置消息列表视图的触摸监听器，当触摸事件发生时收起输入面板
        recyclerView.setOnTouchListener(this::onListTouch);

        // 设置消息列表视图的过度滚动模式为NEVER，避免在边缘时的反弹效果
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // 初始化消息列表和适配器
        messages = new ArrayList<>();
        // Both callbacks refuse to act, showing a toast, while the conversation is disconnected or
        // the login system flag is set.
        adapter = new MsgAdapter(chatContext, new MessageActionListener() {

            @Override
            public void onMessageAction(MsgWrapVo msgWrapVo, int position) {
                // 检查连接状态
                if (!ConversationManager.getInstance().isConnected()) {
                    ToastUtils.show(R.string.message_tip_chat_stop);
                    return;
                }

                // 检查是否处于灾难恢复模式
                if (LoginManager.getInstance().isSystemFlagSet()) {
                    ToastUtils.show(R.string.im_tip_disaster_recovery);
                    return;
                }

                // The position comes from the adapter and indexes the controller's own list; the
                // request_id check below confirms it is the same message before resending.
                MsgWrapVo selectedMsgWrapVo = messages.get(position);
                if (selectedMsgWrapVo != null && msgWrapVo != null) {
                    if (Objects.equals(selectedMsgWrapVo.getMsgsVo().getRequest_id(), msgWrapVo.getMsgsVo().getRequest_id())) {
                        // Delivery status is reset to 0 before the resend, and refreshAfterUpdate
                        // then re-sorts and redraws the row.
                        selectedMsgWrapVo.getMsgsVo().setDelivery_status(0);
                        ConversationManager.getInstance().sendOrResend(chatContext.session, selectedMsgWrapVo.getMsgsVo());
                        refreshAfterUpdate(selectedMsgWrapVo);
                    }
                }

            }

            @Override
            public void onMessageEvent(MsgWrapVo msgWrapVo, int position) {
                if (!ConversationManager.getInstance().isConnected()) {
                    ToastUtils.show(R.string.message_tip_chat_stop);
                    return;
                }

                if (LoginManager.getInstance().isSystemFlagSet()) {
                    ToastUtils.show(R.string.im_tip_disaster_recovery);
                    return;
                }

                // A null message is ignored; otherwise the forward screen opens with this message.
                if (msgWrapVo != null) {
                    MessageForwardActivity.start(chatContext.context, msgWrapVo.getMsgsVo());
                }
            }
        });

        // 设置适配器的回调
        setupAdapterCallbacks();

        // 将适配器设置到消息列表视图中
        recyclerView.setAdapter(adapter);

        // 获取并更新消息
        fetchMessages(true);
    }

    /**
     * Each call inflates a new header view and starts three more animators; removeLoadingHeader
     * removes whichever view was set last.
     */
    public void showLoadingHeader() {
        LayoutInflater inflater = LayoutInflater.from(chatContext.context);
        loadingView = inflater.inflate(R.layout.layout_message_loading, recyclerView, false);
        View dot1 = loadingView.findViewById(R.id.dot1);
        View dot2 = loadingView.findViewById(R.id.dot2);
        View dot3 = loadingView.findViewById(R.id.dot3);

        // 创建动画效果
        ValueAnimator animator1 = ValueAnimator.ofFloat(0f, -20f, 0f);
        animator1.setDuration(500);
        // Three animators of 500 ms, started 0, 100 and 200 ms apart, each move their dot up 20 px
        // and back, repeating without end, so the dots bounce in a wave.
        animator1.setStartDelay(0);
        animator1.setRepeatCount(ValueAnimator.INFINITE);

        ValueAnimator animator2 = ValueAnimator.ofFloat(0f, -20f, 0f);
        animator2.setDuration(500);
        animator2.setStartDelay(100);
        animator2.setRepeatCount(ValueAnimator.INFINITE);

        ValueAnimator animator3 = ValueAnimator.ofFloat(0f, -20f, 0f);
        animator3.setDuration(500);
        animator3.setStartDelay(200);
        animator3.setRepeatCount(ValueAnimator.INFINITE);

        // 设置更新监听器
        animator1.addUpdateListener(animation -> updateDot1Translation(dot1, animation));
        animator2.addUpdateListener(animation -> updateDot2Translation(dot2, animation));
        animator3.addUpdateListener(animation -> updateDot3Translation(dot3, animation));

        // 启动动画
        animator1.start();
        animator2.start();
        animator3.start();
        // Registered so cancelLoadingAnimators can stop them; an uncancelled infinite animator
        // keeps running.
        Collections.addAll(loadingAnimators, animator1, animator2, animator3);

        adapter.setHeaderView(loadingView);
    }


    /**
     * Events for other conversations are ignored; the id comes from the session's conversation
     * object.
     */
    public void onReadStatusChanged(LiveChatReadStatusEvent event) {
        int cnvId = event.getCnvId();
        if (chatContext.session.getConversationVo().getId() == cnvId) {
            for (MsgWrapVo msgWrapVo : messages) {
                MsgsVo msgsVo = msgWrapVo.getMsgsVo();
                // The read flag of every message is recomputed against the peer's current
                // read_msg_id, using the same rule as in fetchMessages.
                msgsVo.setLiveChatRead(msgsVo.getMsg_id() <= chatContext.session.getConversationVo().getTo_user().getRead_msg_id());
            }
            adapter.setDiffNewData((List<MsgWrapVo>) CollectionUtils.copy(messages));
        }
    }

    /**
     * 接收消息
     * <p>
     * 该方法负责处理传入的消息事件，包括检查消息的有效性、更新现有消息或插入新消息，以及在必要时重新排序消息列表。
     * 它确保消息的唯一性，并在消息更新后刷新UI以显示最新内容。
     *
     * @param event 消息状态事件，包含需要处理的消息信息
     */
    public void onMessageReceived(MessageStatusEvent event) {

        // 检查事件和消息是否为空，如果为空，则直接返回，避免空指针异常
        if (event == null || event.getMsgsVo() == null) {
            return;
        }

        MsgsVo msgsVo = event.getMsgsVo();
        // A known message is patched in place and then re-sorted and redrawn at once.
        if (updateExistingMessage(msgsVo)) {
            resortAndRefresh();
        } else {
            // A new message is added asynchronously after its file states are read, so it is not
            // in the list when this method returns.
            insertMessage(msgsVo);
        }
    }


    /**
     * The event's content is not read; it only triggers a sender and download-state refresh.
     */
    public void onUserProfileUpdated(MsgFileDownloadEvent event) {
        refreshSenderInfo();
    }

    /**
     * Adds a message synchronously with no background file lookup, unlike onMessageReceived.
     */
    public void appendMessage(MsgsVo msgsVo) {
        if (msgsVo == null) {
            return;
        }
        MsgWrapVo msgWrapVo = wrapMessage(msgsVo);
        int msgType = ConversationManager.getInstance().getMsgType(msgWrapVo);
        // For message type 40 the first file's download state is set to status 2 before any other
        // step; this assumes the message carries at least one file.
        if (msgType == 40) {
            FileVo fileVo = msgsVo.getFilesVoList().get(0);
            fileVo.setFileDownloadState(new FileDownloadState(fileVo.getId(), 2));
        }

        // A message that is already present is patched in place, and the adapter is neither
        // re-sorted nor refreshed on this path.
        if (updateExistingMessage(msgsVo)) {
            return;
        }

        messages.add(msgWrapVo);
        Collections.sort(messages);
        updateTimeDisplay(messages);

        // The adapter gets a copy of the list, and the scroll to the end is delayed by 100 ms.
        adapter.setDiffNewData((List<MsgWrapVo>) CollectionUtils.copy(messages));
        scrollToBottomDelayed();

    }

    /**
     * Returns the controller's own list, not a copy, so changes made by callers affect what later
     * refreshes show.
     */
    public List<MsgWrapVo> getMessages() {
        return messages;
    }

    /**
     * Two steps: first the last item is placed at the top so it gets laid out, then the posted
     * call aligns its bottom with the list's bottom.
     */
    public void scrollToLatest() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The position comes from the adapter's item count, which is read at call time.
        int position = adapter.getItemCount() - 1;
        layoutManager.scrollToPositionWithOffset(position, 0);
        recyclerView.post(() -> {
            scrollToPositionBottom(layoutManager, position);
        });
    }

    /**
     * Reads the item count 100 ms later, after the new data has been submitted, rather than at
     * call time.
     */
    public void scrollToBottomDelayed() {
        recyclerView.postDelayed(this::scrollToBottom, 100);
    }

    /**
     * The new context replaces the old one and the message list reloads from the newest message.
     */
    public void setChatContext(ChatContext chatContext) {
        this.chatContext = chatContext;
        fetchMessages(true);
    }

    /**
     * Public entry point for event handlers; it runs the same sender and download-state refresh as
     * onUserProfileUpdated.
     */
    public void refreshSenderInfoForEvent() {
        refreshSenderInfo();
    }

    /**
     * The screen is closing: pending scrolls are dropped and the list is no longer followed.
     */
    public void onDestroy() {
        if (listHelper != null) {
            listHelper.release();
        }
        if (handler != null) {
            // Removes every pending callback and message on this handler, the one shared with the
            // helper.
            handler.removeCallbacksAndMessages(null);
        }
        // Stops any loading-header animators that are still running, since they would otherwise
        // repeat without end.
        cancelLoadingAnimators();
    }
}
