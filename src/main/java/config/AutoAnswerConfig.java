package config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.SdkHolder;
import app.extension.sync.ExtensionManager;
import log.Logger;

/**
 * How the app answers incoming calls by itself, as the PBX keeps it in the extension's client
 * configuration, plus the local call waiting switch.
 * <p>
 * The configuration is JSON with 0/1 flags and a number of seconds:
 * {@code {"auto_answer":1,"auto_answer_tone":1,"auto_answer_ring":3,"auto_answer_paging":1,
 * "auto_answer_paging_tone":1,"paging_barge":0}}. It comes from the PBX (the client configuration
 * event, or ConfigSyncManager.sync()) through {@link #save(String)} and is kept in the
 * preferences. A change made in the settings is written to the PBX with SDK operation 24
 * ({"ext_num":..., key: value}) and kept only when that succeeded.
 * <p>
 * Normal calls are answered after auto_answer_ring seconds when auto_answer is on, with a tone
 * when auto_answer_tone is on. Paging (broadcast) calls are answered at once when
 * auto_answer_paging is on, with a tone when auto_answer_paging_tone is on; paging_barge lets a
 * paging call into an answered call (the other call is held).
 */
public class AutoAnswerConfig {

    private static final String PREF_CONFIG = "auto_answer_config";
    private static final String PREF_CALL_WAITING = "call_waiting";

    private static final String AUTO_ANSWER = "auto_answer";
    private static final String AUTO_ANSWER_TONE = "auto_answer_tone";
    private static final String AUTO_ANSWER_RING = "auto_answer_ring";
    private static final String AUTO_ANSWER_PAGING = "auto_answer_paging";
    private static final String AUTO_ANSWER_PAGING_TONE = "auto_answer_paging_tone";
    private static final String PAGING_BARGE = "paging_barge";

    private static volatile AutoAnswerConfig instance;

    /** The stored configuration; null until loaded from the preferences. */
    private JSONObject config;

    public static AutoAnswerConfig getInstance() {
        if (instance == null) {
            synchronized (AutoAnswerConfig.class) {
                if (instance == null) {
                    instance = new AutoAnswerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the PBX's client configuration (JSON text); the keys above that it carries replace the
     * stored ones. Text that is not JSON is ignored.
     */
    public synchronized void save(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject received;
        try {
            received = JSON.parseObject(json);
        } catch (RuntimeException e) {
            Logger.error(e, "AutoAnswerConfig save");
            return;
        }
        if (received == null) {
            return;
        }
        JSONObject current = load();
        for (String key : new String[]{AUTO_ANSWER, AUTO_ANSWER_TONE, AUTO_ANSWER_RING,
                AUTO_ANSWER_PAGING, AUTO_ANSWER_PAGING_TONE, PAGING_BARGE}) {
            if (received.containsKey(key)) {
                current.put(key, received.getIntValue(key));
            }
        }
        store(current);
    }

    /**
     * Forgets the stored configuration (the call waiting switch stays).
     */
    public synchronized void reset() {
        config = new JSONObject();
        SpUtils.remove(PREF_CONFIG);
    }

    /** The PBX has sent an auto answer configuration for this extension. */
    public synchronized boolean isAutoAnswerSupported() {
        return load().containsKey(AUTO_ANSWER);
    }

    public boolean isAutoAnswerEnabled() {
        return isOn(AUTO_ANSWER, false);
    }

    /** Same as {@link #isAutoAnswerEnabled()}: normal (not paging) calls are answered. */
    public boolean isNormalAutoAnswer() {
        return isAutoAnswerEnabled();
    }

    public boolean isAutoAnswerToneEnabled() {
        return isOn(AUTO_ANSWER_TONE, true);
    }

    /** Same as {@link #isAutoAnswerToneEnabled()}: the tone of an auto-answered normal call. */
    public boolean isPlainToneEnabled() {
        return isAutoAnswerToneEnabled();
    }

    /** Seconds a normal call rings before it is answered. */
    public synchronized int getAutoAnswerRing() {
        JSONObject current = load();
        return current.containsKey(AUTO_ANSWER_RING) ? current.getIntValue(AUTO_ANSWER_RING) : 0;
    }

    /** Same as {@link #getAutoAnswerRing()}. */
    public int getAutoAnswerDelay() {
        return getAutoAnswerRing();
    }

    /** Same as {@link #getAutoAnswerRing()}. */
    public int getDelay() {
        return getAutoAnswerRing();
    }

    public boolean isAutoAnswerPagingEnabled() {
        return isOn(AUTO_ANSWER_PAGING, false);
    }

    /** Same as {@link #isAutoAnswerPagingEnabled()}. */
    public boolean isBroadcastEnabled() {
        return isAutoAnswerPagingEnabled();
    }

    /** Same as {@link #isAutoAnswerPagingEnabled()}. */
    public boolean isBroadcastAutoAnswer() {
        return isAutoAnswerPagingEnabled();
    }

    /**
     * A paging call that comes in while another call is answered is answered too: paging auto
     * answer with barge on.
     */
    public boolean isPagingAutoAnswer() {
        return isAutoAnswerPagingEnabled() && isPagingBargeEnabled();
    }

    public boolean isAutoAnswerPagingToneEnabled() {
        return isOn(AUTO_ANSWER_PAGING_TONE, true);
    }

    public boolean isPagingBargeEnabled() {
        return isOn(PAGING_BARGE, false);
    }

    /** The tone of an auto-answered paging call: {@link #isAutoAnswerPagingToneEnabled()}. */
    public boolean isOneCallToneEnabled() {
        return isAutoAnswerPagingToneEnabled();
    }

    /**
     * With a paging call answered into another call, the tone also needs barge
     * ({@link #isPagingBargeEnabled()}).
     */
    public boolean isTwoCallToneEnabled() {
        return isPagingBargeEnabled();
    }

    /**
     * With a paging call answered into another call, the tone also needs paging auto answer
     * ({@link #isAutoAnswerPagingEnabled()}).
     */
    public boolean isThreeCallToneEnabled() {
        return isAutoAnswerPagingEnabled();
    }

    public Boolean setAutoAnswerEnabled(boolean enabled) {
        return write(AUTO_ANSWER, enabled ? 1 : 0);
    }

    public Boolean setAutoAnswerToneEnabled(boolean enabled) {
        return write(AUTO_ANSWER_TONE, enabled ? 1 : 0);
    }

    public Boolean setAutoAnswerPagingEnabled(boolean enabled) {
        return write(AUTO_ANSWER_PAGING, enabled ? 1 : 0);
    }

    public Boolean setAutoAnswerPagingToneEnabled(boolean enabled) {
        return write(AUTO_ANSWER_PAGING_TONE, enabled ? 1 : 0);
    }

    public Boolean setPagingBargeEnabled(boolean enabled) {
        return write(PAGING_BARGE, enabled ? 1 : 0);
    }

    /** Sets the seconds a normal call rings before it is answered. */
    public Boolean saveRingTime(int seconds) {
        return write(AUTO_ANSWER_RING, seconds);
    }

    /**
     * Call waiting (a second call may ring during a call): the preference "call_waiting" holds
     * "enable" or "disable", as SettingConfManager reads it; unset counts as on.
     */
    public boolean isCallWaitingEnabled() {
        String state = SpUtils.getString(PREF_CALL_WAITING, "");
        return TextUtils.isEmpty(state) || "enable".equalsIgnoreCase(state);
    }

    /** Stores the switch and hands it to the SDK at once. */
    public void setCallWaitingEnabled(boolean enabled) {
        String state = enabled ? "enable" : "disable";
        SpUtils.putString(PREF_CALL_WAITING, state);
        AppSdk.setCallWaiting(state);
    }

    private synchronized boolean isOn(String key, boolean defValue) {
        JSONObject current = load();
        return current.containsKey(key) ? current.getIntValue(key) == 1 : defValue;
    }

    /**
     * Writes one value to the PBX (blocking) and stores it when the SDK call succeeded, as
     * GeneralConfigManager does with the same operation.
     */
    private Boolean write(String key, int value) {
        ExtensionModel extension = ExtensionManager.getInstance().getCurrentExtension();
        if (extension == null) {
            return false;
        }
        JSONObject body = new JSONObject();
        body.put("ext_num", extension.getExtension());
        body.put(key, value);
        ResultModel result = SdkHolder.getInstance().getApi().commonJniOperateBlock(24, body.toJSONString());
        if (result == null || !result.isSuccess()) {
            Logger.info("AutoAnswerConfig %s failed: %s", key, result);
            return false;
        }
        synchronized (this) {
            JSONObject current = load();
            current.put(key, value);
            store(current);
        }
        return true;
    }

    private JSONObject load() {
        if (config == null) {
            JSONObject stored = null;
            String saved = SpUtils.getString(PREF_CONFIG, "");
            if (!TextUtils.isEmpty(saved)) {
                try {
                    stored = JSON.parseObject(saved);
                } catch (RuntimeException e) {
                    Logger.error(e, "AutoAnswerConfig load");
                }
            }
            config = stored != null ? stored : new JSONObject();
        }
        return config;
    }

    private void store(JSONObject current) {
        config = current;
        SpUtils.putString(PREF_CONFIG, current.toJSONString());
    }
}
