package app.presence;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.extension.sync.ExtensionManager;
import cloud.aioc.defaultdialer.R;
import log.Logger;

/**
 * The presences of a P-series PBX for the logged-in extension, kept in memory for the current
 * login.
 * <p>
 * {@code AppSdk.getPSeriesPresenceBlock(extId)} answers {@code {"errcode":0,"extension":{user
 * settings},"presence_list":[presence,...]}}: the user settings in the keys of PSeriesUserInfo
 * (enb_view_record, enb_ctl_record, presence_*_switch, temporary_presence_expire_time, ...) and
 * each presence in the keys of PSeriesPresenceModel (status, information, ring_timeout, forwards,
 * ring devices). A presence is saved with {@code AppSdk.updatePSeriesPersonalInfo} and the JSON
 * {"id":extId,"presence_list":[{...,"status":...}]}. The current presence is the extension's
 * presence_status in the extension directory.
 */
public class PSeriesPresenceService implements PresenceService {
    /** Forward destination kinds of a P-series presence, in the destination screen's order. */
    private static final List<String> DESTINATIONS = Arrays.asList(
            "end_call", "extension", "ring_group", "queue", "ivr", "mobile_number", "external_num",
            "ext_vm", "group_vm", "play_greeting");
    private static final List<Integer> DESTINATION_LABELS = Arrays.asList(
            R.string.presence_hangup, R.string.contacts_ext, R.string.presence_ring_group,
            R.string.presence_queue, R.string.presence_ivr, R.string.presence_mobile,
            R.string.presence_custom_number, R.string.voicemail_voicemail,
            R.string.presence_group_voicemail, R.string.settings_presence_greeting);
    /** Presence statuses and their codes: available, away, do not disturb, lunch, business trip, off work. */
    private static final List<String> STATUSES = Arrays.asList(
            "available", "away", "do_not_disturb", "launch", "business_trip", "off_work");
    private static final int[] PRESENCE_CODES = {0, 1, 2, 3, 4, 5};
    /** Seconds a call rings when the current presence sets no timeout. */
    private static final int DEFAULT_RING_TIMEOUT = 30;

    private static volatile PSeriesPresenceService instance;

    private final List<PSeriesPresenceModel> presences = new ArrayList<>();
    private PSeriesUserInfo userInfo;
    /** The PBX id of the extension the presences were fetched for. */
    private int userExtId = -1;
    private volatile boolean loaded;

    public static PSeriesPresenceService getInstance() {
        if (instance == null) {
            synchronized (PSeriesPresenceService.class) {
                if (instance == null) {
                    instance = new PSeriesPresenceService();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isReady() {
        ExtensionModel current = ExtensionManager.getInstance().getCurrentExtension();
        synchronized (this) {
            return loaded && current != null && current.getExtId() == userExtId;
        }
    }

    @Override
    public void refresh() {
        ExtensionModel current = ExtensionManager.getInstance().getCurrentExtension();
        if (current == null) {
            Logger.info("PSeriesPresenceService refresh: own extension not synced yet");
            return;
        }
        JSONObject json = PresenceService.fetch("PSeriesPresenceService", "getPSeriesPresenceBlock",
                () -> AppSdk.getPSeriesPresenceBlock(current.getExtId()));
        if (json == null) {
            return;
        }
        String extension = json.getString("extension");
        PSeriesUserInfo info = TextUtils.isEmpty(extension) ? null : JSON.parseObject(extension, PSeriesUserInfo.class);
        JSONArray list = json.getJSONArray("presence_list");
        synchronized (this) {
            presences.clear();
            if (list != null) {
                presences.addAll(list.toJavaList(PSeriesPresenceModel.class));
            }
            userInfo = info;
            userExtId = current.getExtId();
            loaded = true;
        }
        Logger.info("PSeriesPresenceService refresh presences=%d", presences.size());
    }

    @Override
    public synchronized List<PSeriesPresenceModel> getPSeriesPresences() {
        return new ArrayList<>(presences);
    }

    /** A P-series PBX has no S-series presences: always empty. */
    @Override
    public List<PresenceModel> getPresences() {
        return new ArrayList<>();
    }

    /** Every P-series PBX has presences. */
    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * The information of the current presence, or the extension's presence text when the
     * presences were not fetched.
     */
    @Override
    public String getPresenceText() {
        PSeriesPresenceModel current = getPSeriesPresence(getPresenceId());
        if (current != null && !TextUtils.isEmpty(current.getInformation())) {
            return current.getInformation();
        }
        ExtensionModel extension = ExtensionManager.getInstance().getCurrentExtension();
        if (extension != null && extension.getPresenceInfo() != null) {
            return extension.getPresenceInfo();
        }
        return "";
    }

    @Override
    public int[] getPresenceCodes() {
        return PRESENCE_CODES.clone();
    }

    /**
     * The status of the current presence (such as "away"); "available" when the PBX reported none.
     */
    @Override
    public String getPresenceId() {
        ExtensionModel extension = ExtensionManager.getInstance().getCurrentExtension();
        if (extension == null) {
            return null;
        }
        String presence = extension.getPresenceId();
        if (TextUtils.isEmpty(presence)) {
            return STATUSES.get(0);
        }
        // A numeric code names the status at that place.
        if (TextUtils.isDigitsOnly(presence)) {
            int code = Integer.parseInt(presence);
            if (code >= 0 && code < STATUSES.size()) {
                return STATUSES.get(code);
            }
        }
        return presence;
    }

    @Override
    public List<Integer> getPresenceIds() {
        return new ArrayList<>(DESTINATION_LABELS);
    }

    @Override
    public List<String> getPresenceNames() {
        return new ArrayList<>(DESTINATIONS);
    }

    @Override
    public synchronized PSeriesUserInfo getUserInfo(int extId) {
        if (!loaded || extId != userExtId) {
            return null;
        }
        return userInfo;
    }

    @Override
    public synchronized PSeriesPresenceModel getPSeriesPresence(String status) {
        if (status == null) {
            return null;
        }
        for (PSeriesPresenceModel presence : presences) {
            if (Objects.equals(status, presence.getStatus())) {
                return presence;
            }
        }
        return null;
    }

    /** The ring timeout of the current presence; 30 seconds when it sets none. */
    @Override
    public int getPresenceState() {
        PSeriesPresenceModel current = getPSeriesPresence(getPresenceId());
        if (current != null && current.getRing_timeout() > 0) {
            return current.getRing_timeout();
        }
        return DEFAULT_RING_TIMEOUT;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Saves with updatePSeriesPersonalInfo: JSON text as it is, a PSeriesPresenceModel as the
     * one presence of the user's extension. Any other object is refused with -1.
     */
    @Override
    public int savePresence(Object presenceModel) {
        String json;
        if (presenceModel instanceof String) {
            json = (String) presenceModel;
        } else if (presenceModel instanceof PSeriesPresenceModel) {
            PSeriesPresenceModel model = (PSeriesPresenceModel) presenceModel;
            ExtensionModel extension = ExtensionManager.getInstance().getCurrentExtension();
            if (extension == null) {
                return -1;
            }
            HashMap<String, Object> presence = model.getJsonChildMap();
            presence.put("status", model.getStatus());
            List<Object> presenceList = new ArrayList<>();
            presenceList.add(presence);
            HashMap<String, Object> params = new HashMap<>();
            params.put("id", extension.getExtId());
            params.put("presence_list", presenceList);
            json = JSON.toJSONString(params);
        } else {
            Logger.info("PSeriesPresenceService savePresence: unsupported %s", presenceModel);
            return -1;
        }
        try {
            ResultModel result = AppSdk.updatePSeriesPersonalInfo(json);
            return result == null ? -1 : result.getCode();
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "PSeriesPresenceService updatePSeriesPersonalInfo");
            return -1;
        }
    }

    /** A P-series PBX has no S-series presences: always null. */
    @Override
    public PresenceModel getPresence(String presenceId) {
        return null;
    }

    @Override
    public synchronized void updatePSeriesPresence(PSeriesPresenceModel model) {
        if (model == null) {
            return;
        }
        for (int i = 0; i < presences.size(); i++) {
            if (Objects.equals(presences.get(i).getStatus(), model.getStatus())) {
                presences.set(i, model);
                return;
            }
        }
        presences.add(model);
    }

    /** A P-series PBX has no S-series presences; nothing is kept. */
    @Override
    public void updatePresence(PresenceModel presenceModel) {
        Logger.info("PSeriesPresenceService updatePresence ignored on a P-series PBX");
    }

    /** A P-series PBX has no S-series presences; nothing is kept. */
    @Override
    public void updatePresences(List<PresenceModel> models) {
        Logger.info("PSeriesPresenceService updatePresences ignored on a P-series PBX");
    }

    @Override
    public synchronized void deletePresence(String status) {
        for (int i = presences.size() - 1; i >= 0; i--) {
            if (Objects.equals(presences.get(i).getStatus(), status)) {
                presences.remove(i);
            }
        }
    }
}
