package com.jaltalin.linkus.message;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.databinding.FragmentChatTabBinding;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.recent.RecentImFragment;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

import app.call.ConversationManager;
import event.ChatUnreadCountEvent;
import event.ConversationsChangedEvent;
import events.ImStatusChangedEvent;

/**
 * The chats tab: the conversations with outside contacts (messages, while the PBX's message licence
 * is in use) and the team IM (while the PBX has IM on). With both there are two pages under a tab
 * title row, the messages page showing its unread count; with one, that list is shown alone; with
 * none, an empty page. The pages follow the licence and IM state as they change.
 */
public class ChatTabFragment extends BaseTabBindingFragment<FragmentChatTabBinding> {
    private static final String TAG_SINGLE = "chat_tab_single";

    private boolean showMessages;
    private boolean showIm;
    private boolean built;

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentChatTabBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView(View view) {
        built = false;
        refreshPages();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Rebuilds the pages when what may be shown changed (or on the first call). */
    private void refreshPages() {
        boolean messages = ConversationManager.getInstance().isOnline();
        boolean im = ImCache.isShowIm();
        if (built && messages == showMessages && im == showIm) {
            refreshBadge();
            return;
        }
        built = true;
        showMessages = messages;
        showIm = im;
        FragmentChatTabBinding binding = getBinding();
        FragmentManager manager = getChildFragmentManager();
        Fragment single = manager.findFragmentByTag(TAG_SINGLE);
        if (single != null) {
            manager.beginTransaction().remove(single).commitNowAllowingStateLoss();
        }
        if (messages && im) {
            List<Fragment> pages = new ArrayList<>();
            List<Integer> titles = new ArrayList<>();
            pages.add(RecentMessageFragment.newInstance());
            titles.add(R.string.chat_tab_messages);
            pages.add(new RecentImFragment());
            titles.add(R.string.chat_tab_im);
            binding.flContainer.setVisibility(View.GONE);
            binding.llTitle.setVisibility(View.VISIBLE);
            binding.dividerLine.setVisibility(View.VISIBLE);
            binding.viewPager.setVisibility(View.VISIBLE);
            binding.viewPager.setSaveEnabled(false);
            binding.viewPager.setAdapter(new BaseFragmentStateAdapter(this, pages));
            IndicatorBinder.bind(activity, binding.magicIndicator, titles, index -> { }, binding.viewPager);
            showDataView();
        } else {
            binding.viewPager.setAdapter(null);
            binding.viewPager.setVisibility(View.GONE);
            binding.llTitle.setVisibility(View.GONE);
            binding.dividerLine.setVisibility(View.GONE);
            binding.flContainer.setVisibility(View.VISIBLE);
            if (messages || im) {
                Fragment page = messages ? RecentMessageFragment.newInstance() : new RecentImFragment();
                manager.beginTransaction().replace(R.id.fl_container, page, TAG_SINGLE).commitNowAllowingStateLoss();
                showDataView();
            } else {
                setStateViewResId(R.drawable.default_page_im, R.string.chat_tab_unavailable);
                showEmptyView();
            }
        }
        refreshToolbar();
        refreshBadge();
    }

    /** The unread count of the messages on their tab title (when there are tab titles). */
    private void refreshBadge() {
        if (!(showMessages && showIm)) {
            return;
        }
        Object navigator = getBinding().magicIndicator.getNavigator();
        if (navigator instanceof CommonNavigator) {
            int unread = ConversationManager.getInstance().isOnline() ? ConversationManager.getInstance().getUnreadTotal() : 0;
            IndicatorBinder.setBadgeCount(activity, (CommonNavigator) navigator, 0, unread);
        }
    }

    /** The tab's title; a new message can be started while messages are shown. */
    private void refreshToolbar() {
        setMainActionBarTitle(R.string.main_tab_messages);
        if (showMessages) {
            setRightIv(R.drawable.ic_toolbar_add, v -> MessageCreateActivity.start(activity));
        } else {
            showNormalRightIv(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToolbar();
        refreshPages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnreadCount(ChatUnreadCountEvent event) {
        refreshBadge();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleImStatusChanged(ImStatusChangedEvent event) {
        if (getView() != null) {
            refreshPages();
        }
    }

    /** The message licence state changed: the messages page comes or goes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageLicenseStatus(ConversationsChangedEvent event) {
        if (getView() != null) {
            refreshPages();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
