package com.jaltalin.linkus.business.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.tip.TipBar;
import com.jaltalin.linkus.business.main.update.UpdateChecker;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.business.setting.ConnectErrorActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.TipModel;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import agent.api.AgentStatusEvent;
import app.call.CallManager;
import app.call.ConversationManager;
import app.call.FloatWindowHelper;
import app.call.LoginManager;
import app.call.LoginModeManager;
import app.calllog.CallLogManager;
import app.conference.tip.ConferenceTipHelper;
import calllog.online.CdrOnlineManager;
import event.CallDeviceEvent;
import event.CallLogChangeEvent;
import event.CdrOnlineChangeEvent;
import event.ChatUnreadCountEvent;
import event.ConnectionChangeEvent;
import event.ConversationsChangedEvent;
import event.ExtensionChangeEvent;
import event.LoginInfoEvent;
import event.PresenceChangeEvent;
import event.VoiceMailUnreadCountEvent;
import events.ConferenceExceptionEvent;
import events.ConferenceStatusEvent;
import events.ImLoginResultEvent;
import events.ImStatusChangedEvent;
import log.Logger;
import permission.PbxPermissionEvent;
import permission.PermissionManager;

/**
 * The main screen: the tabs (calls and dial pad, contacts, messages, conferences, me) with a
 * bottom bar, and a tip bar above them for the connection, IM, conference and call-switch states.
 * <p>
 * Each tab's fragment is made by its class name through the FragmentManager's factory, so a tab
 * shows as soon as its fragment class is in the build; the others are left out. The messages tab
 * (ChatTabFragment) needs the message licence or the IM, and the conference tab PBX permission 7.
 * <p>
 * Intent extras: "number" fills the dial pad; "from" names the notification the screen was opened
 * from ("new message" opens the messages tab, "Missed Call" the call log, any other one, a
 * voicemail, the voicemail list); "com.netease.nim.EXTRA.NOTIFY_CONTENT" opens that IM chat.
 */
public class MainActivity extends BaseActivity {

    public static final int TAB_CALLS = 0;
    public static final int TAB_CONTACTS = 1;
    public static final int TAB_MESSAGES = 2;
    public static final int TAB_CONFERENCE = 3;
    public static final int TAB_ME = 4;

    private static final String FROM_MESSAGE = "new message";
    private static final String FROM_MISSED_CALL = "Missed Call";
    private static final String EXTRA_NIM_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    private static final String TAG_PREFIX = "main_tab_";

    /** The tabs in bar order: kind, title and fragment class. */
    private static final TabSpec[] TAB_SPECS = {
            new TabSpec(TAB_CALLS, R.string.main_tab_calls, "com.jaltalin.linkus.business.main.dial.CallFragment"),
            new TabSpec(TAB_CONTACTS, R.string.main_tab_contacts, "com.jaltalin.linkus.business.main.directory.AllContactFragment"),
            new TabSpec(TAB_MESSAGES, R.string.main_tab_messages, "com.jaltalin.linkus.message.ChatTabFragment"),
            new TabSpec(TAB_CONFERENCE, R.string.main_tab_conference, "com.jaltalin.linkus.business.main.conference.ConferenceFragment"),
            new TabSpec(TAB_ME, R.string.main_tab_me, "com.jaltalin.linkus.business.main.me.MeFragment"),
    };

    private TipBar tipBar;
    private LinearLayout tabBar;
    /** The tabs shown now, in bar order. */
    private final List<TabSpec> shownTabs = new ArrayList<>();
    private int currentTab = -1;

    public MainActivity() {
        super(R.layout.activity_main);
    }

    @Override
    public void findView() {
        tipBar = findViewById(R.id.tip_bar);
        tabBar = findViewById(R.id.ll_main_tabs);
        refreshTabs();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshTips();
        routeIntent(getIntent());
        UpdateChecker.checkUpdateDaily(this);
        // The phone registers to the PBX once logged in; its success (doRegisterStateChange) brings
        // the connection up and starts the syncs (doReconnectSuccess).
        AppSdk.registerSipHandler();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        routeIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTabs();
        refreshBadges();
        refreshTips();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Back leaves the app running in the background (calls can still come in) instead of
     * finishing the main screen.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /* ------------------------------------------------------------------ tabs */

    /**
     * Shows the tabs whose fragment is in the build and whose condition holds, keeping the current
     * tab when it is still there, else the first one.
     */
    private void refreshTabs() {
        List<TabSpec> tabs = new ArrayList<>();
        for (TabSpec spec : TAB_SPECS) {
            if (isTabAllowed(spec.kind) && isInBuild(spec)) {
                tabs.add(spec);
            }
        }
        if (tabs.equals(shownTabs) && tabBar.getChildCount() == tabs.size()) {
            return;
        }
        shownTabs.clear();
        shownTabs.addAll(tabs);
        removeHiddenFragments();
        tabBar.removeAllViews();
        for (TabSpec spec : shownTabs) {
            View item = getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
            ((TextView) item.findViewById(R.id.tv_tab_title)).setText(spec.titleRes);
            item.setTag(spec.kind);
            item.setOnClickListener(v -> selectTab((Integer) v.getTag()));
            tabBar.addView(item);
        }
        int kind = indexOfKind(currentTab) >= 0 ? currentTab : (shownTabs.isEmpty() ? -1 : shownTabs.get(0).kind);
        currentTab = -1;
        if (kind >= 0) {
            selectTab(kind);
        }
        refreshBadges();
    }

    /**
     * The messages tab is shown only while the message licence is in use (and PBX permission 6) or IM is on;
     * the conference tab only with PBX permission 7.
     */
    private boolean isTabAllowed(int kind) {
        switch (kind) {
            case TAB_MESSAGES:
                return ConversationManager.getInstance().isOnline() || ImCache.isShowIm();
            case TAB_CONFERENCE:
                return PermissionManager.getInstance().hasPermission(7);
            default:
                return true;
        }
    }

    private boolean isInBuild(TabSpec spec) {
        try {
            FragmentFactory.loadFragmentClass(getClassLoader(), spec.fragmentClass);
            return true;
        } catch (Fragment.InstantiationException e) {
            return false;
        }
    }

    /** Fragments of tabs no longer shown are removed. */
    private void removeHiddenFragments() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        boolean changed = false;
        for (TabSpec spec : TAB_SPECS) {
            Fragment fragment = manager.findFragmentByTag(TAG_PREFIX + spec.kind);
            if (fragment != null && indexOfKind(spec.kind) < 0) {
                transaction.remove(fragment);
                changed = true;
                if (currentTab == spec.kind) {
                    currentTab = -1;
                }
            }
        }
        if (changed) {
            transaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Shows the tab's fragment (made on first use) and hides the others. A tab that is not shown
     * is ignored.
     */
    public void selectTab(int kind) {
        int index = indexOfKind(kind);
        if (index < 0 || kind == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (TabSpec spec : shownTabs) {
            Fragment shown = manager.findFragmentByTag(TAG_PREFIX + spec.kind);
            if (shown != null && spec.kind != kind && !shown.isHidden()) {
                transaction.hide(shown);
            }
        }
        TabSpec spec = shownTabs.get(index);
        Fragment fragment = manager.findFragmentByTag(TAG_PREFIX + kind);
        if (fragment == null) {
            fragment = manager.getFragmentFactory().instantiate(getClassLoader(), spec.fragmentClass);
            transaction.add(R.id.fl_main_content, fragment, TAG_PREFIX + kind);
        } else {
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        currentTab = kind;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View item = tabBar.getChildAt(i);
            item.setSelected((Integer) item.getTag() == kind);
        }
    }

    private int indexOfKind(int kind) {
        for (int i = 0; i < shownTabs.size(); i++) {
            if (shownTabs.get(i).kind == kind) {
                return i;
            }
        }
        return -1;
    }

    private Fragment findTabFragment(int kind) {
        return getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + kind);
    }

    /* ------------------------------------------------------------------ intent */

    private void routeIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String number = intent.getStringExtra("number");
        String from = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(number)) {
            Logger.info("MainActivity dial %s", number);
            selectTab(TAB_CALLS);
            callTabMethod(TAB_CALLS, "setNumberDelayed", String.class, number);
        } else if (FROM_MESSAGE.equals(from)) {
            selectTab(TAB_MESSAGES);
        } else if (!TextUtils.isEmpty(from)) {
            // A missed-call or voicemail notification: the call log or the voicemail list.
            selectTab(TAB_CALLS);
            List<Integer> callTabs = LoginManager.getInstance().getCallTabTitles();
            int subTab = FROM_MISSED_CALL.equals(from) ? callTabs.indexOf(R.string.calls_segment_title)
                    : callTabs.indexOf(R.string.voicemail_voicemail);
            if (subTab >= 0) {
                callTabMethod(TAB_CALLS, "selectCallTab", int.class, subTab);
            }
        }
        openImSession(intent.getSerializableExtra(EXTRA_NIM_CONTENT));
        // Handled once: a recreated screen must not dial or jump again.
        intent.removeExtra("number");
        intent.removeExtra("from");
        intent.removeExtra(EXTRA_NIM_CONTENT);
    }

    /**
     * The chat of a tapped IM notification: one message, or the list PushHandler puts in.
     */
    private void openImSession(Serializable content) {
        IMMessage message = null;
        if (content instanceof IMMessage) {
            message = (IMMessage) content;
        } else if (content instanceof List && !((List<?>) content).isEmpty()
                && ((List<?>) content).get(0) instanceof IMMessage) {
            message = (IMMessage) ((List<?>) content).get(0);
        }
        if (message == null || !ImCache.isShowIm()) {
            return;
        }
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            SessionHelper.startP2PSession(this, message.getSessionId());
        } else {
            Logger.info("MainActivity: no team chat screen for %s", message.getSessionId());
        }
    }

    /**
     * Calls a public method of a tab's fragment (the dial tab's setNumberDelayed and
     * selectCallTab), looked up by name because the fragment class may not be in the build. The
     * fragment was just added, so the call waits until it is resumed.
     */
    private void callTabMethod(int kind, String name, Class<?> argType, Object arg) {
        Fragment fragment = findTabFragment(kind);
        if (fragment == null) {
            return;
        }
        Runnable call = () -> {
            try {
                Method method = fragment.getClass().getMethod(name, argType);
                method.invoke(fragment, arg);
            } catch (ReflectiveOperationException e) {
                Logger.error(e, "MainActivity " + name);
            }
        };
        if (fragment.getView() != null) {
            fragment.getView().post(call);
        } else {
            tabBar.post(call);
        }
    }

    /* ------------------------------------------------------------------ badges and tips */

    /**
     * Calls tab: unread calls (online CDR from API 16, else the local missed calls) plus unread
     * voicemails, each counted only with its permission. Messages tab: unread conversations.
     * Me tab: a dot while the extension is also logged in on a computer or the web.
     */
    private void refreshBadges() {
        int calls = 0;
        if (PermissionManager.getInstance().hasPermission(1)) {
            calls += LoginManager.getInstance().isApiVersion16OrLater()
                    ? CdrOnlineManager.getInstance().getUnreadTotal()
                    : CallLogManager.getInstance().getMissedCdrCount();
        }
        if (PermissionManager.getInstance().hasPermission(2)) {
            calls += SpUtils.getInt(this, "voicemailUnreadcount");
        }
        setBadge(TAB_CALLS, calls);
        setBadge(TAB_MESSAGES, ConversationManager.getInstance().isOnline()
                ? ConversationManager.getInstance().getUnreadTotal() : 0);
        refreshMeTab();
    }

    private void refreshMeTab() {
        // A count of -1 shows a dot without a number.
        setBadge(TAB_ME, LoginModeManager.getInstance().getLoginMode() != 0 ? -1 : 0);
    }

    private void setBadge(int kind, int count) {
        int index = indexOfKind(kind);
        if (index < 0) {
            return;
        }
        TextView badge = tabBar.getChildAt(index).findViewById(R.id.tv_tab_badge);
        if (count == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count < 0 ? "" : count > 99 ? "99+" : String.valueOf(count));
        }
    }

    /**
     * The tips of the main screen, most important first: no network (0) or no connection to the
     * PBX (1) hide the rest; else a call that can be switched here (4) or a conference to rejoin
     * (3), then IM stopped (2) or the PBX in disaster recovery (6). Same rules as
     * ConferenceTipHelper.buildTipList(name, 0).
     */
    private void refreshTips() {
        List<TipModel> tips = new ArrayList<>();
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            tips.add(new TipModel(0));
        } else if (!NetworkUtils.isConnected()) {
            tips.add(new TipModel(1));
        } else {
            if (CallManager.getInstance().hasTransferDevices()) {
                tips.add(new TipModel(4));
            } else if (EventBus.getDefault().getStickyEvent(ConferenceExceptionEvent.class) != null
                    && !FloatWindowHelper.getInstance().isFloatWindowShowing()) {
                tips.add(new TipModel(3));
            }
            if (ImCache.isImStop()) {
                tips.add(new TipModel(2));
            } else if (LoginManager.getInstance().isSystemFlagSet()) {
                tips.add(new TipModel(6));
            }
        }
        tipBar.setData(tips);
        // No network (0) or no connection to the PBX (1): a tap shows what to check; a conference
        // to rejoin (3): a tap calls this phone back into it.
        tipBar.setItemClickListener((adapter, view, position) -> {
            int type = tips.get(position).getTipType();
            if (type == 0 || type == 1) {
                ConnectErrorActivity.start(this, type);
            } else if (type == 3) {
                ConferenceTipHelper.requestPermissionsThenEnd(this, this::refreshTips);
            }
        });
    }

    /* ------------------------------------------------------------------ events */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePcLoginNotify(LoginInfoEvent event) {
        refreshMeTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallDeviceNotify(CallDeviceEvent event) {
        refreshTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        refreshBadges();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCdrOnlineChange(CdrOnlineChangeEvent event) {
        refreshBadges();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleVoiceMailUnreadCount(VoiceMailUnreadCountEvent event) {
        refreshBadges();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleConferenceException(ConferenceExceptionEvent event) {
        refreshTips();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleConnectionChange(ConnectionChangeEvent event) {
        refreshTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceStatus(ConferenceStatusEvent event) {
        refreshTips();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleImStatusChanged(ImStatusChangedEvent event) {
        refreshTabs();
        refreshTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnreadCount(ChatUnreadCountEvent event) {
        refreshBadges();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImLoginResult(ImLoginResultEvent event) {
        refreshTabs();
        refreshTips();
    }

    /**
     * The message licence changed: the messages tab comes or goes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageLicenseStatus(ConversationsChangedEvent event) {
        refreshTabs();
        refreshBadges();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePresenceChange(PresenceChangeEvent event) {
        refreshMeTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        refreshMeTab();
    }

    /**
     * Type 4 does not touch the tabs (see CallTabFragment); the others may show or hide them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(PbxPermissionEvent event) {
        if (event.getType() != 4) {
            refreshTabs();
        }
        refreshBadges();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAgentStatusEvent(AgentStatusEvent event) {
        refreshMeTab();
    }

    /** A tab of the bar. */
    private static final class TabSpec {
        final int kind;
        final int titleRes;
        final String fragmentClass;

        TabSpec(int kind, int titleRes, String fragmentClass) {
            this.kind = kind;
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
        }
    }
}
