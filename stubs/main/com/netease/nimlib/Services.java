// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the in-memory implementations of the SDK's service interfaces, working on ImStore.
package com.netease.nimlib;

import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.search.model.RecordHitInfo;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the SDK's service interfaces over ImStore's static state, so every call is finished
 * before it returns. Futures come back already resolved, and observers run on the caller's thread,
 * whereas the real SDK answers asynchronously after its server replies. Most calls that need an
 * account fail with RES_FORBIDDEN, or return nothing, while nobody is logged in. Removing members
 * and quitting deliver the team notification first and change the member list afterwards, so the
 * accounts that leave still receive it.
 */
final class Services {

    private Services() {
    }

    static final class Auth implements AuthService {
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            // Unlike the real SDK, which checks the account and token with its server, this logs
            // in any non-empty account and never reads the token.
            if (info == null || info.getAccount() == null || info.getAccount().isEmpty()) {
                return ImStore.failed(ResponseCode.RES_EPARAM);
            }
            ImStore.login(info.getAccount());
            return ImStore.done(info);
        }

        @Override
        public void logout() {
            synchronized (ImStore.LOCK) {
                ImStore.current = null;
            }
        }
    }

    static final class Msg implements MsgService {
        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            synchronized (ImStore.LOCK) {
                ImStore.chattingAccount = account;
                ImStore.chattingType = sessionType;
            }
            if (account != null && !MSG_CHATTING_ACCOUNT_ALL.equals(account) && sessionType != SessionTypeEnum.None) {
                clearUnreadCount(account, sessionType);
            }
        }

        @Override
        public void registerIMMessageFilter(IMMessageFilter filter) {
            synchronized (ImStore.LOCK) {
                ImStore.filter = filter;
            }
        }

        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            List<RecentContactImpl> recents = new ArrayList<>();
            synchronized (ImStore.LOCK) {
                if (ImStore.current == null) {
                    return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                }
                for (RecentContactImpl recent : ImStore.data(ImStore.current).recents.values()) {
                    recents.add(recent.copy());
                }
            }
            Collections.sort(recents, (a, b) -> a.getTime() != b.getTime()
                    ? Long.compare(b.getTime(), a.getTime()) : Long.compare(b.seq, a.seq));
            return ImStore.done(new ArrayList<>(recents));
        }

        @Override
        public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
            synchronized (ImStore.LOCK) {
                if (ImStore.current == null) {
                    return;
                }
                Iterator<MessageImpl> it = ImStore.data(ImStore.current).messages.iterator();
                while (it.hasNext()) {
                    MessageImpl m = it.next();
                    if (m.getSessionType() == sessionType && m.getSessionId().equals(account)) {
                        it.remove();
                    }
                }
            }
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            if (!(message instanceof MessageImpl) || message.getSessionId() == null
                    || message.getSessionType() == SessionTypeEnum.None) {
                return ImStore.failed(ResponseCode.RES_EPARAM);
            }
            MessageImpl msg = (MessageImpl) message;
            synchronized (ImStore.LOCK) {
                String me = ImStore.current;
                if (me == null) {
                    return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                }
                if (msg.getSessionType() == SessionTypeEnum.Team) {
                    TeamImpl team = ImStore.teams.get(msg.getSessionId());
                    if (team == null) {
                        return ImStore.failed(ResponseCode.RES_ENONEXIST);
                    }
                    if (!team.members.contains(me)) {
                        return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                    }
                }
                msg.fromAccount = me;
                msg.time = System.currentTimeMillis();
            }
            // The message reaches every recipient in-process before this returns, and the future
            // already holds success; the real SDK sends through its server and reports the result
            // later.
            ImStore.deliver(msg);
            return ImStore.done(null);
        }

        @Override
        public List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType) {
            List<IMMessage> list = new ArrayList<>();
            synchronized (ImStore.LOCK) {
                if (ImStore.current == null) {
                    return list;
                }
                for (MessageImpl m : ImStore.data(ImStore.current).messages) {
                    if (m.getSessionType() == sessionType && m.getSessionId().equals(sessionId)) {
                        list.add(m);
                    }
                }
            }
            return list;
        }

        @Override
        public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
            List<RecentContact> changed = new ArrayList<>();
            synchronized (ImStore.LOCK) {
                if (ImStore.current == null) {
                    return;
                }
                RecentContactImpl recent = ImStore.data(ImStore.current).recents
                        .get(ImStore.recentKey(sessionId, sessionType));
                if (recent == null || recent.unreadCount == 0) {
                    return;
                }
                recent.unreadCount = 0;
                changed.add(recent.copy());
            }
            ImStore.notifyObservers(new ArrayList<>(), changed);
        }
    }

    static final class MsgObserve implements MsgServiceObserve {
        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            if (register) {
                ImStore.receiveObservers.add(observer);
            } else {
                ImStore.receiveObservers.remove(observer);
            }
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            if (register) {
                ImStore.recentObservers.add(observer);
            } else {
                ImStore.recentObservers.remove(observer);
            }
        }
    }

    static final class Teams implements TeamService {
        @Override
        public InvocationFuture<Team> createTeam(String name, List<String> members) {
            TeamImpl team;
            synchronized (ImStore.LOCK) {
                if (ImStore.current == null) {
                    return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                }
                // Team ids come from a process-wide counter ("1", "2", ...) shared with
                // ImStore.createTeam, not from a server.
                team = new TeamImpl(String.valueOf(++ImStore.teamSeq), name, ImStore.current);
                team.members.add(ImStore.current);
                if (members != null) {
                    team.members.addAll(members);
                }
                ImStore.teams.put(team.getId(), team);
            }
            return ImStore.done(team);
        }

        @Override
        public InvocationFuture<Void> removeMembers(String teamId, List<String> accounts) {
            synchronized (ImStore.LOCK) {
                TeamImpl team = ImStore.teams.get(teamId);
                if (ImStore.current == null) {
                    return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                }
                if (team == null) {
                    return ImStore.failed(ResponseCode.RES_ENONEXIST);
                }
                if (!ImStore.current.equals(team.getCreator())) {
                    return ImStore.failed(ResponseCode.RES_TEAM_ENACCESS);
                }
                if (accounts == null || accounts.isEmpty() || accounts.contains(team.getCreator())) {
                    return ImStore.failed(ResponseCode.RES_EPARAM);
                }
                if (!team.members.containsAll(accounts)) {
                    return ImStore.failed(ResponseCode.RES_ENONEXIST);
                }
            }
            // The removed members are still in the team, so they get the notice too.
            notifyTeam(teamId, new MemberChangeAttachment(NotificationType.KickMember, accounts));
            synchronized (ImStore.LOCK) {
                ImStore.teams.get(teamId).members.removeAll(accounts);
            }
            return ImStore.done(null);
        }

        @Override
        public InvocationFuture<Void> removeMember(String teamId, String account) {
            return removeMembers(teamId, Collections.singletonList(account));
        }

        @Override
        public InvocationFuture<Void> quitTeam(String teamId) {
            String me;
            synchronized (ImStore.LOCK) {
                TeamImpl team = ImStore.teams.get(teamId);
                me = ImStore.current;
                if (me == null) {
                    return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                }
                if (team == null || !team.members.contains(me)) {
                    return ImStore.failed(ResponseCode.RES_ENONEXIST);
                }
                if (me.equals(team.getCreator())) {
                    return ImStore.failed(ResponseCode.RES_TEAM_ENACCESS);
                }
            }
            notifyTeam(teamId, new LeaveTeamAttachment());
            synchronized (ImStore.LOCK) {
                ImStore.teams.get(teamId).members.remove(me);
            }
            return ImStore.done(null);
        }

        @Override
        public InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields) {
            synchronized (ImStore.LOCK) {
                TeamImpl team = ImStore.teams.get(teamId);
                if (ImStore.current == null) {
                    return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                }
                if (team == null) {
                    return ImStore.failed(ResponseCode.RES_ENONEXIST);
                }
                if (!team.members.contains(ImStore.current)) {
                    return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                }
                if (fields == null || fields.isEmpty()) {
                    return ImStore.failed(ResponseCode.RES_EPARAM);
                }
                for (Map.Entry<TeamFieldEnum, Serializable> field : fields.entrySet()) {
                    String value = field.getValue() == null ? null : field.getValue().toString();
                    if (field.getKey() == TeamFieldEnum.Name) {
                        team.name = value;
                    } else if (field.getKey() == TeamFieldEnum.Extension) {
                        team.extension = value;
                    }
                }
            }
            notifyTeam(teamId, new UpdateTeamAttachment(fields));
            return ImStore.done(null);
        }

        @Override
        public Team queryTeamBlock(String teamId) {
            synchronized (ImStore.LOCK) {
                return ImStore.teams.get(teamId);
            }
        }

        @Override
        public List<Team> queryTeamListBlock() {
            List<Team> list = new ArrayList<>();
            synchronized (ImStore.LOCK) {
                for (TeamImpl team : ImStore.teams.values()) {
                    if (ImStore.current != null && team.members.contains(ImStore.current)) {
                        list.add(team);
                    }
                }
            }
            return list;
        }

        @Override
        public List<String> queryMemberAccountsBlock(String teamId) {
            synchronized (ImStore.LOCK) {
                TeamImpl team = ImStore.teams.get(teamId);
                return team == null ? new ArrayList<>() : new ArrayList<>(team.members);
            }
        }

        /** Sends a team notification from the current account unless the registered filter drops it. */
        private static void notifyTeam(String teamId, NotificationAttachment attachment) {
            IMMessageFilter filter;
            MessageImpl msg;
            synchronized (ImStore.LOCK) {
                filter = ImStore.filter;
                msg = new MessageImpl(UUID.randomUUID().toString(), teamId, SessionTypeEnum.Team, ImStore.current,
                        null, attachment, System.currentTimeMillis());
            }
            if (filter != null && filter.shouldIgnore(msg)) {
                return;
            }
            ImStore.deliver(msg);
        }
    }

    static final class Friend implements FriendService {
        @Override
        public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
            synchronized (ImStore.LOCK) {
                if (ImStore.current == null) {
                    return ImStore.failed(ResponseCode.RES_FORBIDDEN);
                }
                if (notify) {
                    ImStore.data(ImStore.current).muted.remove(account);
                } else {
                    ImStore.data(ImStore.current).muted.add(account);
                }
            }
            return ImStore.done(null);
        }

        @Override
        public boolean isNeedMessageNotify(String account) {
            synchronized (ImStore.LOCK) {
                return ImStore.current == null || !ImStore.data(ImStore.current).muted.contains(account);
            }
        }
    }

    static final class Lucene implements LuceneService {
        @Override
        public List<MsgIndexRecord> searchSessionBlock(String query, SessionTypeEnum sessionType, String sessionId) {
            List<MsgIndexRecord> records = new ArrayList<>();
            // Unlike the real service, which searches a Lucene index, this scans the current
            // account's in-memory messages newest first.
            for (MessageImpl m : newestFirst()) {
                if (m.getSessionType() != sessionType || !m.getSessionId().equals(sessionId)) {
                    continue;
                }
                List<RecordHitInfo> hits = hits(m, query);
                if (hits != null) {
                    records.add(new MsgIndexRecord(m, query, 1, hits));
                }
            }
            return records;
        }

        @Override
        public List<MsgIndexRecord> searchAllSessionBlock(String query, int limit) {
            // Per session: its newest match, the hits in it, and the number of matches.
            Map<String, Object[]> sessions = new LinkedHashMap<>();
            for (MessageImpl m : newestFirst()) {
                List<RecordHitInfo> hits = hits(m, query);
                if (hits == null) {
                    continue;
                }
                String key = ImStore.recentKey(m.getSessionId(), m.getSessionType());
                Object[] entry = sessions.get(key);
                if (entry == null) {
                    sessions.put(key, new Object[]{m, hits, 1});
                } else {
                    entry[2] = (Integer) entry[2] + 1;
                }
            }
            List<MsgIndexRecord> records = new ArrayList<>();
            for (Object[] entry : sessions.values()) {
                if (limit > 0 && records.size() >= limit) {
                    break;
                }
                @SuppressWarnings("unchecked")
                List<RecordHitInfo> hits = (List<RecordHitInfo>) entry[1];
                records.add(new MsgIndexRecord((IMMessage) entry[0], query, (Integer) entry[2], hits));
            }
            return records;
        }

        private static List<MessageImpl> newestFirst() {
            List<MessageImpl> list = new ArrayList<>();
            synchronized (ImStore.LOCK) {
                if (ImStore.current != null) {
                    list.addAll(ImStore.data(ImStore.current).messages);
                }
            }
            Collections.reverse(list);
            // The reverse before this stable sort keeps the later-stored message first among
            // messages with equal times.
            Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            return list;
        }

        /** Hits of every word of query in m's text (case-insensitive), or null unless all words occur. */
        private static List<RecordHitInfo> hits(MessageImpl m, String query) {
            String text = m.getContent();
            if (text == null || query == null || query.trim().isEmpty()
                    || m.getAttachment() instanceof NotificationAttachment) {
                return null;
            }
            List<RecordHitInfo> hits = new ArrayList<>();
            for (String word : query.trim().split("\\s+")) {
                boolean found = false;
                for (int i = 0; i + word.length() <= text.length(); i++) {
                    if (text.regionMatches(true, i, word, 0, word.length())) {
                        hits.add(new RecordHitInfo(i, i + word.length() - 1));
                        found = true;
                    }
                }
                if (!found) {
                    return null;
                }
            }
            Collections.sort(hits, (a, b) -> Integer.compare(a.start, b.start));
            return hits;
        }
    }

    static final class Settings implements SettingsService {
        @Override
        public boolean isMultiportPushOpen() {
            synchronized (ImStore.LOCK) {
                return ImStore.multiportPush;
            }
        }

        @Override
        public InvocationFuture<Void> updateMultiportPushConfig(boolean open) {
            synchronized (ImStore.LOCK) {
                // Only an in-memory flag changes; no server is told.
                ImStore.multiportPush = open;
            }
            return ImStore.done(null);
        }
    }

    static final class MixPush implements MixPushService {
        @Override
        public InvocationFuture<Void> enable(boolean enable) {
            synchronized (ImStore.LOCK) {
                ImStore.pushEnabled = enable;
                if (enable && ImStore.tokenCallback != null) {
                    // The token is only read from the callback set through
                    // ImStore.setPushTokenCallback; nothing is registered with any push service.
                    ImStore.pushToken = ImStore.tokenCallback.getPushToken();
                }
            }
            return ImStore.done(null);
        }

        @Override
        public NoDisturbConfig getPushNoDisturbConfig() {
            synchronized (ImStore.LOCK) {
                return ImStore.noDisturb;
            }
        }

        @Override
        public InvocationFuture<Void> setPushNoDisturbConfig(boolean open, String startTime, String stopTime) {
            synchronized (ImStore.LOCK) {
                ImStore.noDisturb = new NoDisturbConfig(open, startTime, stopTime);
            }
            return ImStore.done(null);
        }

        @Override
        public boolean isFCMIntent(Intent intent) {
            return intent != null && intent.hasExtra("google.message_id");
        }

        @Override
        public String parseFCMPayload(Intent intent) {
            JSONObject json = new JSONObject();
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    try {
                        json.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
                    } catch (JSONException ignored) {
                        // keys are never null here
                    }
                }
            }
            return json.toString();
        }
    }

    static final class Lifecycle implements SdkLifecycleObserver {
        @Override
        public void observeMainProcessInitCompleteResult(Observer<Boolean> observer, boolean register) {
            if (!register) {
                ImStore.initObservers.remove(observer);
                return;
            }
            ImStore.initObservers.add(observer);
            boolean done;
            synchronized (ImStore.LOCK) {
                done = ImStore.initialized;
            }
            if (done) {
                observer.onEvent(Boolean.TRUE);
            }
        }
    }
}
