package app.presence;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;

import java.util.List;
import java.util.concurrent.Callable;

import log.Logger;

/**
 * The logged-in user's presences (available, away, ...) with their call forwarding and ring
 * settings, as one kind of PBX keeps them: {@link PSeriesPresenceService} for a P-series PBX,
 * {@link PresenceStore} for an S-series one. PresenceManager picks the one of the current login.
 */
public interface PresenceService {

    /** The presences were fetched for the current login and can be shown. */
    boolean isReady();

    /** Fetches the presences from the PBX again. Blocks; runs off the main thread. */
    void refresh();

    /** The P-series presences, in the PBX's order (a new list; empty on an S-series PBX). */
    List<PSeriesPresenceModel> getPSeriesPresences();

    /** The S-series presences (a new list; empty on a P-series PBX). */
    List<PresenceModel> getPresences();

    /** The PBX has presences. */
    boolean isSupported();

    /** The text the user wrote for the current presence, or "" when none. */
    String getPresenceText();

    /** The numeric codes of the presences the user can choose, in their order. */
    int[] getPresenceCodes();

    /** The current presence: its status on a P-series PBX, its presence id on an S-series one. */
    String getPresenceId();

    /** The label (string resource) of each forward destination kind of {@link #getPresenceNames()}. */
    List<Integer> getPresenceIds();

    /** The kinds of destination a call forward of a presence can go to, in the screens' order. */
    List<String> getPresenceNames();

    /** The P-series user settings of the extension with PBX id extId, or null until fetched. */
    PSeriesUserInfo getUserInfo(int extId);

    /** The P-series presence with this status, or null. */
    PSeriesPresenceModel getPSeriesPresence(String status);

    /** How long (seconds) an incoming call rings in the current presence before it is not answered. */
    int getPresenceState();

    /** Presences are on for this login. */
    default boolean isEnabled() {
        return isSupported();
    }

    /** The presences were fetched at least once for this login. */
    boolean isLoaded();

    /**
     * Saves a presence on the PBX; the answer code, 0 on success. A P-series PBX takes the JSON
     * text {"id":extId,"presence_list":[...]} or a PSeriesPresenceModel, an S-series one a
     * PresenceModel.
     */
    int savePresence(Object presenceModel);

    /** The S-series presence with this presence id, or null. */
    PresenceModel getPresence(String presenceId);

    /** Keeps a P-series presence saved on the PBX in place of the one of its status. */
    void updatePSeriesPresence(PSeriesPresenceModel model);

    /** Keeps an S-series presence (as saved or as pushed by the PBX) in place of the one of its id. */
    void updatePresence(PresenceModel presenceModel);

    /** Same as {@link #updatePresence(PresenceModel)} for each. */
    void updatePresences(List<PresenceModel> models);

    /** Forgets the presence with this id (S-series presence id, P-series status). */
    void deletePresence(String presenceId);

    /** The presences sdk answers, or null (logged as name's) on a failed call, no answer or an errcode. */
    static JSONObject fetch(String name, String call, Callable<String> sdk) {
        String answer;
        try {
            answer = sdk.call();
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.error(e, name + " " + call);
            return null;
        }
        if (TextUtils.isEmpty(answer)) {
            Logger.info(name + " refresh: no answer");
            return null;
        }
        JSONObject json = JSON.parseObject(answer);
        Integer errcode = json.getInteger("errcode");
        if (errcode != null && errcode != 0) {
            Logger.info(name + " refresh errcode=%d", errcode);
            return null;
        }
        return json;
    }
}
