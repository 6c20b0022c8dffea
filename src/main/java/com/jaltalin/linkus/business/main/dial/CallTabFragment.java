/*
 * Shows the call-history area as a ViewPager2 of pages with a MagicIndicator tab strip, or a
 * no-permission view when the login lists no call tab titles. tabTypes caches those title string
 * ids. It is compared with LoginManager's list on resume and on permission or record events, and
 * the pages are rebuilt only when the list differs. Badge counts for the calls and voicemail tabs
 * are placed by looking up their title ids. They are refreshed on call-log, CDR, record and
 * voicemail events.
 */
package com.jaltalin.linkus.business.main.dial;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.call.LoginManager;

import app.calllog.CallLogManager;

import calllog.online.CdrOnlineManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.calllog.offline.dial.CallLogFragment;
import com.jaltalin.linkus.business.calllog.online.dial.CdrOnlineFragment;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.media.RecordListFragment;
import com.jaltalin.linkus.business.media.VoiceMailListFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;

import event.CallLogChangeEvent;
import event.CdrOnlineChangeEvent;
import event.ViewRecordEvent;
import event.VoiceMailUnreadCountEvent;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PbxPermissionEvent;
import permission.PermissionManager;

public class CallTabFragment extends BaseTabFragment {
    /**
     * Pages handed to the pager adapter; replaced with new instances on every setupTabs.
     */
    private List<BaseTabFragment> tabFragments = new ArrayList<>();
    /**
     * Title string resource ids in tab order, as returned by getCallTabTitles; they label the
     * strip and give the badge positions.
     */
    private List<Integer> tabTypes = new ArrayList<>();
    /**
     * Last selected position; onResume reads it to decide whether to mark history as read.
     */
    private int currentTabIndex = 0;
    private MagicIndicator magicIndicator;
    private ViewPager2 viewPager;
    private View noPermissionView;
    private View contentView;
    private View titleLayout;

    public CallTabFragment() {
        super(R.layout.fragment_call_tab);
    }

    /**
     * Linear search for a title id's position; it returns -1 when the id is absent or the list is
     * empty, and callers then skip that badge. With titles [calls, voicemail], the voicemail id
     * gives 1. The == here unboxes to int, so it compares values.
     */
    private int indexOfTabType(int tabType) {
        if (!CollectionUtils.isNotEmpty(tabTypes)) {
            return -1;
        }
        for (int i = 0; i < tabTypes.size(); i++) {
            if (tabTypes.get(i) == tabType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds pages in a fixed order: history (online CDR or local log by API version), voicemail,
     * then recordings, each only when its check passes. The strip is labelled from tabTypes, so
     * page positions match titles only if getCallTabTitles lists titles under the same conditions
     * and in the same order.
     */
    private void createTabFragments() {
        tabFragments = new ArrayList<>();
        if (PermissionManager.getInstance().hasPermission(1)) {
            if (LoginManager.getInstance().isApiVersion16OrLater()) {
                CdrOnlineFragment cdrOnlineFragment = new CdrOnlineFragment();
                tabFragments.add(cdrOnlineFragment);
            } else {
                CallLogFragment callLogFragment = new CallLogFragment();
                tabFragments.add(callLogFragment);
            }
        }
        if (PermissionManager.getInstance().hasPermission(2)) {
            VoiceMailListFragment voiceMailListFragment = new VoiceMailListFragment();
            tabFragments.add(voiceMailListFragment);
        }
        if (LoginManager.getInstance().isRecordEnabled()) {
            RecordListFragment recordListFragment = new RecordListFragment();
            tabFragments.add(recordListFragment);
        }
    }

    /**
     * Unread history comes from the online CDR total or the local missed count, depending on the
     * API version; the voicemail count comes from shared preferences. Each badge is set only when
     * its tab exists.
     */
    private void refreshUnreadCounts() {
        int unreadCdrCount;
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            unreadCdrCount = CdrOnlineManager.getInstance().getUnreadTotal();
        } else {
            unreadCdrCount = CallLogManager.getInstance().getMissedCdrCount();
        }
        int unreadVoiceCount = SpUtils.getInt(activity, "voicemailUnreadcount");
        Logger.debug("initUnreadCount unreadVoiceCount=%d,unreadCdrCount=%d", unreadVoiceCount, unreadCdrCount);
        int callTabIndex = indexOfTabType(R.string.calls_segment_title);
        if (callTabIndex > -1) {
            IndicatorBinder.setBadgeCount(activity, (CommonNavigator) magicIndicator.getNavigator(), callTabIndex, unreadCdrCount);
        }
        int voicemailTabIndex = indexOfTabType(R.string.voicemail_voicemail);
        if (voicemailTabIndex > -1) {
            IndicatorBinder.setBadgeCount(activity, (CommonNavigator) magicIndicator.getNavigator(), voicemailTabIndex, unreadVoiceCount);
        }
    }

    /**
     * An empty title list shows the no-permission view and the divider. Otherwise the pages are
     * rebuilt and position 0 is selected. Pager state saving is turned off first, so the selection
     * made here is not replaced by saved state.
     */
    private void updateTabVisibility() {
        tabTypes = LoginManager.getInstance().getCallTabTitles();
        if (!hasTabs()) {
            noPermissionView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            setDividerLineVisibility(true);
        } else {
            noPermissionView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            viewPager.setSaveEnabled(false);
            setDividerLineVisibility(false);
            setupTabs();
            selectTab(0);
        }
    }

    private boolean hasTabs() {
        List<Integer> list = LoginManager.getInstance().getCallTabTitles();
        return CollectionUtils.isNotEmpty(list);
    }

    /**
     * Compares the cached list with the login's current list element by element; a size difference
     * counts as changed. intValue is used because == on two Integer objects compares references,
     * which fails for resource ids outside the boxed cache.
     */
    private boolean tabTypesChanged() {
        List<Integer> list = LoginManager.getInstance().getCallTabTitles();
        if (tabTypes.size() == list.size()) {
            for (int i = 0; i < tabTypes.size(); i++) {
                if (tabTypes.get(i).intValue() != list.get(i).intValue()) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Selecting position 0 while hasPermission(1) holds marks history read (asynchronously online,
     * or by resetting the local count) and refreshes the badges.
     */
    private void onTabSelected(int position) {
        currentTabIndex = position;
        if (position == 0 && PermissionManager.getInstance().hasPermission(1)) {
            if (LoginManager.getInstance().isApiVersion16OrLater()) {
                CdrOnlineManager.getInstance().markAllReadAsync();
            } else {
                CallLogManager.getInstance().resetNewCallLogCount();
            }
            refreshUnreadCounts();
        }
    }

    /**
     * Binds the strip to tabTypes, with onTabSelected as its listener, and links it to the pager,
     * then gives the pager a fresh adapter over new page instances. With a single tab the title
     * strip is hidden.
     */
    private void setupTabs() {
        IndicatorBinder.bind(activity, magicIndicator, tabTypes, this::onTabSelected, viewPager);
        createTabFragments();
        BaseFragmentStateAdapter adapter = new BaseFragmentStateAdapter(this, tabFragments);
        viewPager.setAdapter(adapter);
        if (tabTypes.size() == 1) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * Builds the tabs right after the views are found, so tabTypes is filled before onResume
     * compares it.
     */
    @Override
    public void findView(View view) {
        noPermissionView = view.findViewById(R.id.view_no_permission);
        titleLayout = view.findViewById(R.id.ll_title);
        contentView = view.findViewById(R.id.rl_content);
        viewPager = view.findViewById(R.id.view_pager);
        magicIndicator = view.findViewById(R.id.magic_indicator);

        updateTabVisibility();
    }

    /**
     * Keeps currentTabIndex, the pager page and the strip selection in step.
     */
    public void selectTab(int position) {
        setCurrentTabIndex(position);
        viewPager.setCurrentItem(position);
        magicIndicator.c(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent changeEvent) {
        refreshUnreadCounts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCdrOnlineChange(CdrOnlineChangeEvent changeEvent) {
        refreshUnreadCounts();
    }

    /**
     * Events of type 4 are ignored; for other types the tabs are rebuilt only when the title list
     * changed, so an unchanged list keeps the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(PbxPermissionEvent event) {

        Logger.info("handlePbxPermissionEvent CallTabFragment");
        if (event.getType() == 4) {
            return;
        }
        if (tabTypesChanged()) {
            updateTabVisibility();
        }
    }

    /**
     * The title list is compared and rebuilt if needed before the badges are refreshed, so the
     * badges land on the current positions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleViewRecordEvent(ViewRecordEvent event) {
        Logger.debug("CallTabFragment ViewRecordEvent");
        if (tabTypesChanged()) {
            updateTabVisibility();
        }
        refreshUnreadCounts();
    }

    /**
     * Sticky, so a count posted before this fragment registers is applied once it registers in
     * onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleVoiceMailUnreadCount(VoiceMailUnreadCountEvent event) {
        Logger.debug("CallTabFragment voiceMailUnreadCountEvent");
        refreshUnreadCounts();
    }

    public void setCurrentTabIndex(int currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks history read on resume only when the first tab is current, hasPermission(1) holds and
     * the screen is not locked. The badges are refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (tabTypesChanged()) {
            updateTabVisibility();
        }

        if (currentTabIndex == 0 && PermissionManager.getInstance().hasPermission(1) && !ScreenUtils.isScreenLocked(activity)) {
            if (LoginManager.getInstance().isApiVersion16OrLater()) {
                CdrOnlineManager.getInstance().markAllReadAsync();
            } else {
                CallLogManager.getInstance().resetNewCallLogCount();
            }
        }

        refreshUnreadCounts();
    }
}
