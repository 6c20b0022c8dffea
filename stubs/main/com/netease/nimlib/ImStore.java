// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the process-wide in-memory IM state (accounts' messages and recent contacts, teams, settings, observers) and message delivery among the process's accounts. No network.
package com.netease.nimlib;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.mixpush.ManuallyProvidePushTokenCallback;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps all IM state in static fields of this one process, guarded by LOCK, where the real SDK
 * keeps it on its server and in a database on each device: every account's messages and recent
 * contacts, the teams, the settings and the observer lists. getService hands out the Services
 * implementations registered in the static block. deliver is the one place a message is stored,
 * once per owner (the sender plus each recipient, with duplicates skipped by uuid). Observers hear
 * only what concerns the current account, and only after LOCK is released. login takes an account
 * name with no token and no check.
 */
public final class ImStore {

    static final Object LOCK = new Object();

    static boolean initialized;
    /** The logged-in account, or null. */
    static String current;
    static final Map<String, AccountData> accounts = new HashMap<>();
    static final Map<String, TeamImpl> teams = new LinkedHashMap<>();
    static long teamSeq;
    static long recentSeq;

    static IMMessageFilter filter;
    static String chattingAccount;
    static SessionTypeEnum chattingType = SessionTypeEnum.None;
    static boolean notificationOn = true;
    static NoDisturbConfig noDisturb = new NoDisturbConfig(false, null, null);
    static boolean multiportPush = true;
    static boolean pushEnabled = true;
    static String pushToken;
    static ManuallyProvidePushTokenCallback tokenCallback;

    static final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<Boolean>> initObservers = new CopyOnWriteArrayList<>();

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(AuthService.class, new Services.Auth());
        SERVICES.put(MsgService.class, new Services.Msg());
        SERVICES.put(MsgServiceObserve.class, new Services.MsgObserve());
        SERVICES.put(TeamService.class, new Services.Teams());
        SERVICES.put(FriendService.class, new Services.Friend());
        SERVICES.put(LuceneService.class, new Services.Lucene());
        SERVICES.put(SettingsService.class, new Services.Settings());
        SERVICES.put(MixPushService.class, new Services.MixPush());
        SERVICES.put(SdkLifecycleObserver.class, new Services.Lifecycle());
    }

    /** Messages and recent contacts of one account, as its own device would keep them. */
    static final class AccountData {
        final List<MessageImpl> messages = new ArrayList<>();
        final Map<String, RecentContactImpl> recents = new LinkedHashMap<>();
        final Set<String> muted = new HashSet<>();

        boolean hasMessage(String uuid) {
            for (MessageImpl m : messages) {
                if (m.getUuid().equals(uuid)) {
                    return true;
                }
            }
            return false;
        }
    }

    private ImStore() {
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no in-memory IM service " + clazz.getName());
        }
        return clazz.cast(service);
    }

    /** Marks the SDK initialised, logs account in (if not empty) and tells the init observers. */
    public static void init(String account) {
        synchronized (LOCK) {
            initialized = true;
            if (account != null && !account.isEmpty()) {
                login(account);
            }
        }
        for (Observer<Boolean> observer : initObservers) {
            observer.onEvent(Boolean.TRUE);
        }
    }

    public static void setNotificationOn(boolean on) {
        synchronized (LOCK) {
            notificationOn = on;
        }
    }

    public static void setPushTokenCallback(ManuallyProvidePushTokenCallback callback) {
        synchronized (LOCK) {
            tokenCallback = callback;
        }
    }

    public static IMMessage newMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                       MsgAttachment attachment, long time) {
        return new MessageImpl(UUID.randomUUID().toString(), sessionId, sessionType, null, content, attachment, time);
    }

    /** A try's hook: account from sends text to account to, delivered as any P2P message. */
    public static IMMessage sendText(String from, String to, String text) {
        MessageImpl msg = new MessageImpl(UUID.randomUUID().toString(), to, SessionTypeEnum.P2P, from, text, null,
                System.currentTimeMillis());
        deliver(msg);
        return msg;
    }

    /** A try's hook: creator makes a team of itself and the members, as createTeam does; gives its id. */
    public static String createTeam(String creator, String name, String... members) {
        synchronized (LOCK) {
            TeamImpl team = new TeamImpl(String.valueOf(++teamSeq), name, creator);
            team.members.add(creator);
            team.members.addAll(java.util.Arrays.asList(members));
            teams.put(team.getId(), team);
            return team.getId();
        }
    }

    /** A try's hook: account from (a member) sends text to the team, delivered as any team message. */
    public static IMMessage sendTeamText(String from, String teamId, String text) {
        MessageImpl msg = new MessageImpl(UUID.randomUUID().toString(), teamId, SessionTypeEnum.Team, from, text, null,
                System.currentTimeMillis());
        deliver(msg);
        return msg;
    }

    /** A try's hook: the messages the account's own device keeps, oldest first. */
    public static List<IMMessage> messagesOf(String account) {
        synchronized (LOCK) {
            return new ArrayList<>(data(account).messages);
        }
    }

    static void login(String account) {
        synchronized (LOCK) {
            current = account;
            data(account);
        }
    }

    static AccountData data(String account) {
        AccountData data = accounts.get(account);
        if (data == null) {
            data = new AccountData();
            accounts.put(account, data);
        }
        return data;
    }

    static String recentKey(String sessionId, SessionTypeEnum sessionType) {
        return sessionType.name() + ":" + sessionId;
    }

    static <T> InvocationFuture<T> done(T value) {
        return new DoneFuture<>(com.netease.nimlib.sdk.ResponseCode.RES_SUCCESS, value);
    }

    static <T> InvocationFuture<T> failed(int code) {
        return new DoneFuture<>(code, null);
    }

    /**
     * Stores msg (sent by its fromAccount) for the sender and every recipient (the P2P peer, or the
     * team's members), updates each one's recent contact, then tells the observers what concerns
     * the current account.
     */
    static void deliver(MessageImpl msg) {
        List<IMMessage> incoming = new ArrayList<>();
        List<RecentContact> changed = new ArrayList<>();
        synchronized (LOCK) {
            Set<String> owners = new LinkedHashSet<>();
            owners.add(msg.getFromAccount());
            if (msg.getSessionType() == SessionTypeEnum.Team) {
                TeamImpl team = teams.get(msg.getSessionId());
                if (team != null) {
                    owners.addAll(team.members);
                }
            } else {
                owners.add(msg.getSessionId());
            }
            for (String owner : owners) {
                boolean mine = owner.equals(msg.getFromAccount());
                // The receiver of a P2P message sees the sender as the session.
                MessageImpl copy = mine || msg.getSessionType() != SessionTypeEnum.P2P
                        ? msg : msg.withSessionId(msg.getFromAccount());
                AccountData data = data(owner);
                if (data.hasMessage(copy.getUuid())) {
                    continue;
                }
                data.messages.add(copy);
                String key = recentKey(copy.getSessionId(), copy.getSessionType());
                RecentContactImpl recent = data.recents.get(key);
                if (recent == null) {
                    recent = new RecentContactImpl(copy.getSessionId(), copy.getSessionType());
                    data.recents.put(key, recent);
                }
                recent.update(copy, ++recentSeq);
                boolean chatting = owner.equals(current) && copy.getSessionType() == chattingType
                        && copy.getSessionId().equals(chattingAccount);
                if (!mine && !chatting) {
                    recent.unreadCount++;
                }
                if (owner.equals(current)) {
                    changed.add(recent.copy());
                    if (!mine) {
                        incoming.add(copy);
                    }
                }
            }
        }
        notifyObservers(incoming, changed);
    }

    static void notifyObservers(List<IMMessage> incoming, List<RecentContact> changed) {
        if (!incoming.isEmpty()) {
            for (Observer<List<IMMessage>> observer : receiveObservers) {
                observer.onEvent(new ArrayList<>(incoming));
            }
        }
        if (!changed.isEmpty()) {
            for (Observer<List<RecentContact>> observer : recentObservers) {
                observer.onEvent(new ArrayList<>(changed));
            }
        }
    }
}
