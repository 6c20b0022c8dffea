/*
 * Keeps the list of recent IM chats current. Every reload (loadRecents) asks the IM SDK for the
 * recent contacts and refills the shared recents list in place. It then has the adapter redraw and
 * shows the empty background when nothing came back. Reloads are triggered by findView, onResume,
 * pull-to-refresh, the SDK's recent-contact observer, IM init and IM login events. Extension
 * changes only redraw the rows. The observer and EventBus registration made in findView are undone
 * in onDestroyView.
 */
package com.jaltalin.linkus.im.business.recent;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.databinding.FragmentRecentImBinding;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import cloud.aioc.defaultdialer.R;
import event.ExtensionChangeEvent;
import event.ImInitEvent;
import events.ImLoginResultEvent;
import log.Logger;

/**
 * The user's IM chats (one-to-one and team), the latest first, each with its name, photo, last
 * message, time and unread count. A tap opens the chat; pulling down loads the list again. The
 * list follows new messages, and loads again once the IM SDK is set up and the user's IM account
 * is logged in.
 */
public class RecentImFragment extends BaseTabBindingFragment<FragmentRecentImBinding> {

    /**
     * The adapter's rows and the source for taps by position; loadRecents refills it and never
     * swaps it for another list.
     */
    private final List<RecentContact> recents = new ArrayList<>();
    private RecentAdapter adapter;

    /**
     * The SDK calls this with the changed chats, which are ignored: the whole list is queried
     * again. The reload is posted to the view's queue and is skipped once the view is gone.
     */
    private final Observer<List<RecentContact>> recentObserver = changed -> {
        View view = getView();
        if (view != null) {
            view.post(this::loadRecents);
        }
    };

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentRecentImBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView(View view) {
        FragmentRecentImBinding binding = getBinding();
        // The adapter gets recents itself, so refilling recents and calling notifyDataSetChanged
        // updates the rows. The click handler's recents.get(position) matches the row tapped.
        adapter = new RecentAdapter(recents);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> openChat(recents.get(position)));
        binding.messageListEmptyHint.setText(R.string.im_recent_empty);
        binding.swipe.setOnRefreshListener(() -> {
            loadRecents();
            binding.swipe.v0();
        });
        // Starts the observer; the matching call with false in onDestroyView stops it, so a
        // destroyed view gets no more callbacks.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        // EventBus rejects a second register of the same subscriber, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadRecents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the fragment, for example after reading a chat, so unread
        // counts and last messages are fresh.
        loadRecents();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** Names and photos follow the extensions. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("RecentImFragment handleExtensionChange %d", event.getType());
        if (adapter != null) {
            // Names and photos are looked up while each row is bound, so a redraw is enough and no
            // new query is made.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImLoginResult(ImLoginResultEvent event) {
        loadRecents();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImInit(ImInitEvent event) {
        loadRecents();
    }

    /** Queries the recent chats of the logged-in IM account; without one the list is empty. */
    private void loadRecents() {
        // Calls that arrive before findView has made the adapter are ignored.
        if (adapter == null) {
            return;
        }
        NIMSDK.getMsgService().queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (adapter == null) {
                    return;
                }
                // Cleared before the result is checked, so a failed query or missing account
                // leaves the list empty rather than stale.
                recents.clear();
                if (code == ResponseCode.RES_SUCCESS && result != null) {
                    recents.addAll(result);
                } else {
                    Logger.info("RecentImFragment queryRecentContacts code=%d", code);
                }
                adapter.notifyDataSetChanged();
                // The empty background shows whenever no chats remain, including after a failed
                // query.
                getBinding().emptyBg.setVisibility(recents.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void openChat(RecentContact recent) {
        // Team chats open the team screen with the team customization. Every other session type is
        // opened as a one-to-one chat.
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            TeamImActivity.start(activity, recent.getContactId(), SessionHelper.getTeamCustomization(), null, null);
        } else {
            SessionHelper.startP2PSession(activity, recent.getContactId());
        }
    }

    /** One chat: photo, name, time of and text of the last message, unread count. */
    private static final class RecentAdapter extends BaseQuickAdapter<RecentContact, BaseViewHolder> {

        RecentAdapter(List<RecentContact> data) {
            super(R.layout.item_recent_im, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, RecentContact recent) {
            Context context = getContext();
            HeadImageView head = holder.getView(R.id.iv_head);
            // A team session's contact id is the team id, so the team's icon is loaded; otherwise
            // it is the other account's avatar.
            if (recent.getSessionType() == SessionTypeEnum.Team) {
                head.loadTeamIconByTeam(NimUIKit.getTeamProvider().getTeamById(recent.getContactId()));
            } else {
                head.loadBuddyAvatar(recent.getContactId());
            }
            holder.setText(R.id.tv_nickname, UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
            // A time of 0 or less leaves the time blank.
            holder.setText(R.id.tv_date_time, recent.getTime() > 0
                    ? TimeUtil.getTimeShowString(context, recent.getTime(), true) : "");
            holder.setText(R.id.tv_message, lastMessage(context, recent));
            int unread = recent.getUnreadCount();
            // The badge is hidden when there is nothing unread. Counts above 99 are capped in the
            // text: 5 shows "5", 120 shows "99+".
            holder.setGone(R.id.tv_unread, unread <= 0);
            holder.setText(R.id.tv_unread, unread > 99 ? "99+" : String.valueOf(unread));
        }

        /** The last message: "name: text" in a team, a file's name, or a notice. */
        private static String lastMessage(Context context, RecentContact recent) {
            String text;
            // A notification returns the notice text at once, with no sender prefix.
            if (recent.getAttachment() instanceof NotificationAttachment) {
                return context.getString(R.string.im_recent_notice);
            } else if (recent.getAttachment() instanceof FileAttachment) {
                FileAttachment file = (FileAttachment) recent.getAttachment();
                // For a file, the text is its name and size, the size formatted for the user's
                // locale. For example, a 1,500,000-byte file shows roughly "1.5 MB" in the
                // im_file_message pattern.
                text = context.getString(R.string.im_file_message, file.getDisplayName(),
                        Formatter.formatShortFileSize(context, file.getSize()));
            } else {
                text = recent.getContent() == null ? "" : recent.getContent();
            }
            // In team chats, another member's last message gets that member's name in front, for
            // example "Ann: hello". The user's own messages and one-to-one chats show the text
            // alone.
            if (recent.getSessionType() == SessionTypeEnum.Team && !TextUtils.isEmpty(recent.getFromAccount())
                    && !recent.getFromAccount().equals(ImCache.getAccount())) {
                return UserInfoHelper.getUserDisplayName(recent.getFromAccount()) + ": " + text;
            }
            return text;
        }
    }
}
