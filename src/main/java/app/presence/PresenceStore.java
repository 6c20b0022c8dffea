package app.presence;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.call.LoginManager;
import app.call.SettingConfManager;
import app.extension.sync.ExtensionManager;
import cloud.aioc.defaultdialer.R;
import log.Logger;

/**
 * The presences of an S-series PBX, kept in memory for the current login.
 * <p>
 * {@code AppSdk.getPresenceBlock(params, 0)}, params {@code {"extension":"1001"}}, answers
 * {@code {"errcode":0,"currentid":"1","presence_list":[presence,...]}} with a presence in the keys
 * of PresenceModel (presenceid, stateinfo, alwaysforward, atransferto, ...). The PBX also pushes
 * single presences (SdkEventImpl.doPresenceChange), kept with {@link #updatePresence}. A presence is
 * saved with {@code AppSdk.setPresenceBlock} (its fields in the order of doPresenceChange) and
 * chosen with {@code AppSdk.selectPresence}.
 */
public class PresenceStore implements PresenceService {
    /** Forward destination kinds, in the order of the destination screen's rows. */
    private static final List<String> DESTINATIONS = Arrays.asList(
            "hangup", "extension", "ringgroup", "queue", "ivr", "usersmobile", "customnumber", "voicemail");
    private static final List<Integer> DESTINATION_LABELS = Arrays.asList(
            R.string.presence_hangup, R.string.contacts_ext, R.string.presence_ring_group,
            R.string.presence_queue, R.string.presence_ivr, R.string.presence_mobile,
            R.string.presence_custom_number, R.string.voicemail_voicemail);
    /** Presence codes: available, away, do not disturb, lunch, business trip. */
    private static final int[] PRESENCE_CODES = {0, 1, 2, 3, 4};

    private static volatile PresenceStore instance;

    private final List<PresenceModel> presences = new ArrayList<>();
    private String currentId;
    private volatile boolean loaded;

    public static PresenceStore getInstance() {
        if (instance == null) {
            synchronized (PresenceStore.class) {
                if (instance == null) {
                    instance = new PresenceStore();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isReady() {
        return loaded && isEnabled();
    }

    @Override
    public void refresh() {
        if (!isSupported()) {
            return;
        }
        JSONObject params = new JSONObject();
        params.put("extension", ExtensionManager.getInstance().getExtension());
        JSONObject json = PresenceService.fetch("PresenceStore", "getPresenceBlock",
                () -> AppSdk.getPresenceBlock(params.toJSONString(), 0));
        if (json == null) {
            return;
        }
        JSONArray list = json.getJSONArray("presence_list");
        synchronized (this) {
            presences.clear();
            if (list != null) {
                presences.addAll(list.toJavaList(PresenceModel.class));
            }
            currentId = json.getString("currentid");
            loaded = true;
        }
        Logger.info("PresenceStore refresh presences=%d current=%s", presences.size(), currentId);
    }

    @Override
    public List<PSeriesPresenceModel> getPSeriesPresences() {
        return new ArrayList<>();
    }

    @Override
    public synchronized List<PresenceModel> getPresences() {
        return new ArrayList<>(presences);
    }

    @Override
    public boolean isSupported() {
        return LoginManager.getInstance().isPresenceSupported();
    }

    @Override
    public String getPresenceText() {
        PresenceModel current = getPresence(getPresenceId());
        return current == null || current.getStateinfo() == null ? "" : current.getStateinfo();
    }

    @Override
    public int[] getPresenceCodes() {
        return PRESENCE_CODES.clone();
    }

    @Override
    public synchronized String getPresenceId() {
        return currentId;
    }

    @Override
    public List<Integer> getPresenceIds() {
        return new ArrayList<>(DESTINATION_LABELS);
    }

    @Override
    public List<String> getPresenceNames() {
        return new ArrayList<>(DESTINATIONS);
    }

    /** An S-series PBX has no P-series user settings: always null. */
    @Override
    public PSeriesUserInfo getUserInfo(int extId) {
        return null;
    }

    /** An S-series PBX has no P-series presences: always null. */
    @Override
    public PSeriesPresenceModel getPSeriesPresence(String status) {
        return null;
    }

    /** The ring timeout the PBX set for the extension, 30 seconds when none is known. */
    @Override
    public int getPresenceState() {
        int ringTimeout = SettingConfManager.getInstance().getRingTimeout();
        return ringTimeout == -1 ? 30 : ringTimeout;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Saves a PresenceModel with setPresenceBlock; any other object is refused with -1.
     */
    @Override
    public int savePresence(Object presenceModel) {
        if (!(presenceModel instanceof PresenceModel)) {
            Logger.info("PresenceStore savePresence: not a PresenceModel");
            return -1;
        }
        PresenceModel p = (PresenceModel) presenceModel;
        try {
            return AppSdk.setPresenceBlock(p.getExtid(), p.getCurrentid(), p.getPresenceid(), p.getStateinfo(),
                    p.getAlwaysforward(), p.getAtransferto(), p.getAtransfernum(), p.getAtransferext(),
                    p.getAtransferprefix(), p.getAtransferqueue(), p.getAtransferringgroup(), p.getAtransferivr(),
                    p.getNoanswerforward(), p.getNtransferto(), p.getNtransfernum(), p.getNtransferext(),
                    p.getNtransferprefix(), p.getNtransferqueue(), p.getNtransferringgroup(), p.getNtransferivr(),
                    p.getBusyforward(), p.getBtransferto(), p.getBtransfernum(), p.getBtransferext(),
                    p.getBtransferprefix(), p.getBtransferqueue(), p.getBtransferringgroup(), p.getBtransferivr(),
                    p.getDnd(), p.getRingingpriority1(), p.getRingingpriority2(), p.getExtension());
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "PresenceStore setPresenceBlock");
            return -1;
        }
    }

    @Override
    public synchronized PresenceModel getPresence(String presenceId) {
        if (presenceId == null) {
            return null;
        }
        for (PresenceModel presence : presences) {
            if (Objects.equals(presenceId, presence.getPresenceid())) {
                return presence;
            }
        }
        return null;
    }

    /** An S-series PBX has no P-series presences; nothing is kept. */
    @Override
    public void updatePSeriesPresence(PSeriesPresenceModel model) {
        Logger.info("PresenceStore updatePSeriesPresence ignored on an S-series PBX");
    }

    /**
     * Keeps the presence in place of the one with its presence id (or adds it). Its current id,
     * when set, becomes the current presence.
     */
    @Override
    public synchronized void updatePresence(PresenceModel presenceModel) {
        if (presenceModel == null) {
            return;
        }
        boolean replaced = false;
        for (int i = 0; i < presences.size(); i++) {
            if (Objects.equals(presences.get(i).getPresenceid(), presenceModel.getPresenceid())) {
                presences.set(i, presenceModel);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            presences.add(presenceModel);
        }
        if (!TextUtils.isEmpty(presenceModel.getCurrentid())) {
            currentId = presenceModel.getCurrentid();
        }
        loaded = true;
    }

    @Override
    public void updatePresences(List<PresenceModel> models) {
        if (models == null) {
            return;
        }
        for (PresenceModel model : models) {
            updatePresence(model);
        }
    }

    @Override
    public synchronized void deletePresence(String presenceId) {
        for (int i = presences.size() - 1; i >= 0; i--) {
            if (Objects.equals(presences.get(i).getPresenceid(), presenceId)) {
                presences.remove(i);
            }
        }
    }
}
