package app.call;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.ResultModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import app.extension.sync.ExtensionManager;
import app.manager.AppManager;
import cloud.aioc.defaultdialer.R;
import events.ConferenceExceptionEvent;
import log.Logger;

/**
 * The conference rooms of the logged-in extension and the conference that is going on.
 * <p>
 * Rooms are kept on the phone, one list per extension (JSON in the preferences), newest use
 * first. A room's conference is started on the PBX (startConference); the PBX then calls the
 * extension into it, and ConferenceCallHandler saves the room as the current conference. The
 * members' states come from the SDK (updateMemberStatus); a drop of this extension out of a
 * running conference is posted sticky as a ConferenceExceptionEvent, so the main screen offers to
 * return to it or end it.
 */
public class ConferenceManager {

    private static final String SP_ROOMS = "conference_rooms_";

    private static volatile ConferenceManager instance;

    /** The rooms, newest use first. */
    private final List<ConferenceModel> conferences = new ArrayList<>();
    /** The extension whose rooms are loaded; null before load. */
    private String loadedExtension;
    private volatile ConferenceModel currentConference;
    /** Members picked for the room being edited. */
    private final List<ConferenceMemberModel> members = new ArrayList<>();
    /** "no" when this extension joined the current conference unmuted, "yes" when muted. */
    private String muteState = "no";

    public static ConferenceManager getInstance() {
        if (instance == null) {
            synchronized (ConferenceManager.class) {
                if (instance == null) {
                    instance = new ConferenceManager();
                }
            }
        }
        return instance;
    }

    private static String currentExtension() {
        String extension = ExtensionManager.getInstance().getExtensionNumber();
        return extension == null ? "" : extension;
    }

    /** Epoch ms of the room's last use; 0 when its time is not a number. */
    private static long updateTimeOf(ConferenceModel conference) {
        try {
            return Long.parseLong(conference.getUpdateTime());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Reads the stored rooms of the logged-in extension. */
    public synchronized void load(Context context) {
        String extension = currentExtension();
        conferences.clear();
        String json = SpUtils.getString(context, SP_ROOMS + extension, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                List<ConferenceModel> stored = JSON.parseArray(json, ConferenceModel.class);
                if (stored != null) {
                    conferences.addAll(stored);
                }
            } catch (RuntimeException e) {
                Logger.error(e, "ConferenceManager load");
            }
        }
        conferences.sort((a, b) -> Long.compare(updateTimeOf(b), updateTimeOf(a)));
        loadedExtension = extension;
        Logger.info("ConferenceManager load %d rooms", conferences.size());
    }

    private void ensureLoaded(Context context) {
        if (!Objects.equals(loadedExtension, currentExtension())) {
            load(context);
        }
    }

    private void store() {
        conferences.sort((a, b) -> Long.compare(updateTimeOf(b), updateTimeOf(a)));
        SpUtils.putString(App.getInstance().getAppContext(), SP_ROOMS + currentExtension(),
                JSON.toJSONString(conferences));
    }

    /** The rooms, newest use first; a copy. */
    public synchronized List<ConferenceModel> getConferences(Context context) {
        ensureLoaded(context);
        return new ArrayList<>(conferences);
    }

    /** Same as getConferences. */
    public List<ConferenceModel> getConferenceList(Context context) {
        return getConferences(context);
    }

    public synchronized ConferenceModel findByConfId(String confId) {
        ensureLoaded(App.getInstance().getAppContext());
        for (ConferenceModel conference : conferences) {
            if (Objects.equals(conference.getConferenceId(), confId)) {
                return conference;
            }
        }
        return null;
    }

    /**
     * Stores the room, in place of the one with the same conference id. A room new to the list
     * gets the next id. When a call of this conference is going on, the room becomes the current
     * conference.
     */
    public synchronized void saveConference(ConferenceModel conference) {
        ensureLoaded(App.getInstance().getAppContext());
        long maxId = 0;
        int index = -1;
        for (int i = 0; i < conferences.size(); i++) {
            ConferenceModel stored = conferences.get(i);
            maxId = Math.max(maxId, stored.getId());
            if ((conference.getId() > 0 && stored.getId() == conference.getId())
                    || (!TextUtils.isEmpty(conference.getConferenceId())
                    && Objects.equals(stored.getConferenceId(), conference.getConferenceId()))) {
                index = i;
            }
        }
        if (conference.getId() <= 0) {
            conference.setId(index > -1 ? conferences.get(index).getId() : maxId + 1);
        }
        if (TextUtils.isEmpty(conference.getUpdateTime())) {
            conference.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        }
        if (index > -1) {
            conferences.set(index, conference);
        } else {
            conferences.add(conference);
        }
        store();

        LinkedList<InCallModel> calls = new LinkedList<>(CallManager.getInstance().getCalls());
        for (InCallModel call : calls) {
            if (!TextUtils.isEmpty(call.getConfId()) && Objects.equals(call.getConfId(), conference.getConferenceId())) {
                setCurrentConference(conference);
                break;
            }
        }
    }

    public synchronized void delete(String conferenceId) {
        ensureLoaded(App.getInstance().getAppContext());
        conferences.removeIf(conference -> Objects.equals(conference.getConferenceId(), conferenceId));
        store();
    }

    /**
     * Sets the room's members from the SDK's member text: numbers separated by ',' (or ';'),
     * each optionally followed by ':' and the member's name. Extensions are members of type 2,
     * other numbers of type 3.
     */
    public void updateMembers(ConferenceModel conference, String memberStr) {
        if (conference == null || TextUtils.isEmpty(memberStr)) {
            return;
        }
        List<ConferenceMemberModel> parsed = new ArrayList<>();
        for (String token : memberStr.split("[,;]")) {
            String item = token.trim();
            if (item.isEmpty()) {
                continue;
            }
            String number = item;
            String name = "";
            int colon = item.indexOf(':');
            if (colon > -1) {
                number = item.substring(0, colon).trim();
                name = item.substring(colon + 1).trim();
            }
            if (number.isEmpty()) {
                continue;
            }
            int type = AppManager.findExtensionByNumber(number) != null ? 2 : 3;
            parsed.add(new ConferenceMemberModel(type, number, TextUtils.isEmpty(name) ? number : name));
        }
        conference.getMemberList().clear();
        conference.getMemberList().addAll(parsed);
    }

    /** Members picked for the room shown in the member picker. */
    public synchronized void setMembers(List<ConferenceMemberModel> memberList) {
        members.clear();
        if (memberList != null) {
            members.addAll(memberList);
        }
    }

    public ConferenceModel getCurrentConference() {
        return currentConference;
    }

    public synchronized void setCurrentConference(ConferenceModel conference) {
        currentConference = conference;
    }

    public void setMuteState(String muteState) {
        this.muteState = muteState;
    }

    /**
     * Asks the PBX to start the room's conference with its members (or, for a room that has a
     * conference id, to start that one again). The PBX then calls this extension in, and the room
     * is saved with the id the PBX gave and marked in use.
     */
    public void startConference(BaseActivity activity, ConferenceModel conference) {
        List<String> numbers = new ArrayList<>();
        for (ConferenceMemberModel member : conference.getMemberList()) {
            if (!TextUtils.isEmpty(member.getNumber())) {
                numbers.add(member.getNumber());
            }
        }
        String roomKey = TextUtils.isEmpty(conference.getConferenceId()) ? conference.getName() : conference.getConferenceId();
        Logger.info("startConference room:%s members:%s", roomKey, numbers);
        activity.showProgressDialog();
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return AppSdk2.newStartConference(activity, roomKey, numbers.toArray(new String[0]));
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.closeProgressDialog();
                }
                if (result == null || result.getCode() != 0) {
                    Logger.info("startConference failed code:%s", result == null ? "null" : result.getCode());
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.showToast(R.string.nonetworktip_error);
                    }
                    return;
                }
                String confId = conferenceIdOf(result.getObject());
                if (!TextUtils.isEmpty(confId)) {
                    conference.setConferenceId(confId);
                }
                if (TextUtils.isEmpty(conference.getAdmin())) {
                    conference.setAdmin(currentExtension());
                }
                conference.setInMeeting(1);
                conference.setUpdateTime(String.valueOf(System.currentTimeMillis()));
                setCurrentConference(conference);
                saveConference(conference);
            }
        }.executeParallel();
    }

    /** The "conf_id" of the PBX's reply, when it has one. */
    private static String conferenceIdOf(Object reply) {
        if (reply == null) {
            return null;
        }
        String text = reply.toString();
        if (!text.startsWith("{")) {
            return text;
        }
        try {
            return JSON.parseObject(text).getString("conf_id");
        } catch (RuntimeException e) {
            Logger.error(e, "startConference reply");
            return null;
        }
    }

    /**
     * The conference call ended: the current room is no longer in use. onEnded, when given, runs
     * afterwards.
     */
    public void endConference(Runnable onEnded) {
        ConferenceModel conference;
        synchronized (this) {
            conference = currentConference;
            currentConference = null;
            muteState = "no";
        }
        if (conference != null) {
            Logger.info("endConference %s", conference.getConferenceId());
            conference.setInMeeting(0);
            conference.setUpdateTime(String.valueOf(System.currentTimeMillis()));
            saveConference(conference);
        }
        if (onEnded != null) {
            onEnded.run();
        }
    }

    /**
     * A member's state changed (0 ringing, 1 joined, 2 left, 3 muted, 4 unmuted, 5 missed, 6
     * dropped). For this extension itself: joined marks the room in use, left marks it not, and a
     * drop posts the room sticky as a ConferenceExceptionEvent.
     */
    public void updateMemberStatus(String confId, String number, int status) {
        ConferenceModel conference = findByConfId(confId);
        synchronized (this) {
            if (currentConference != null && Objects.equals(currentConference.getConferenceId(), confId)) {
                conference = currentConference;
            }
        }
        if (conference == null || !Objects.equals(number, currentExtension())) {
            return;
        }
        if (status == 1) {
            conference.setInMeeting(1);
            saveConference(conference);
        } else if (status == 2) {
            conference.setInMeeting(0);
            saveConference(conference);
        } else if (status == 6) {
            conference.setInMeeting(0);
            saveConference(conference);
            Logger.info("conference %s dropped", confId);
            EventBus.getDefault().postSticky(new ConferenceExceptionEvent(conference));
        }
    }

    /**
     * Rereads the rooms after login, since the logged-in extension may have changed.
     */
    public void syncSettings() {
        load(App.getInstance().getAppContext());
    }

    /**
     * Asks the PBX which conferences are running ({"conference_list":[{"conf_id":..}, ..]}) and
     * marks the stored rooms in use or not. A room of this extension that runs while the app has
     * no call was left by the app (it was closed or lost the network): it is posted sticky as a
     * ConferenceExceptionEvent, so the user can return to it or end it.
     */
    public void syncConferences() {
        ResultModel result = AppSdk2.getConferenceStatusBlock();
        if (result == null || result.getCode() != 0 || result.getObject() == null) {
            return;
        }
        List<String> running = new ArrayList<>();
        try {
            JSONObject reply = JSON.parseObject(result.getObject().toString());
            JSONArray list = reply.getJSONArray("conference_list");
            if (CollectionUtils.isNotEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    String confId = list.getJSONObject(i).getString("conf_id");
                    if (!TextUtils.isEmpty(confId)) {
                        running.add(confId);
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.error(e, "syncConferences");
            return;
        }
        ConferenceModel left = null;
        for (ConferenceModel conference : getConferences(App.getInstance().getAppContext())) {
            boolean isRunning = running.contains(conference.getConferenceId());
            if (isRunning != (conference.getInMeeting() == 1)) {
                conference.setInMeeting(isRunning ? 1 : 0);
                saveConference(conference);
            }
            if (isRunning && left == null && Objects.equals(conference.getAdmin(), currentExtension())
                    && !CallManager.getInstance().hasCalls()) {
                left = conference;
            }
        }
        if (left != null) {
            Logger.info("syncConferences conference %s runs without this phone", left.getConferenceId());
            EventBus.getDefault().postSticky(new ConferenceExceptionEvent(left));
        }
    }

    /** Forgets the loaded rooms and the current conference; the stored rooms stay. */
    public synchronized void clear() {
        conferences.clear();
        loadedExtension = null;
        currentConference = null;
        members.clear();
        muteState = "no";
    }
}
