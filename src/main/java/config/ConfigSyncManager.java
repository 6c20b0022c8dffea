package config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;

import app.call.SdkHolder;
import log.Logger;

/**
 * Brings the extension's configuration from the PBX: its client configuration (auto answer, see
 * AutoAnswerConfig) and the emergency numbers, which the app dials through the phone's own dialler
 * instead of the SIP stack while the user keeps that switch on.
 * <p>
 * API commands, each for the logged-in extension (the SDK's session: asked right after a login,
 * before the extension's own record is synced):
 * <ul>
 * <li>{@value #CMD_CLIENT_CONF}: answer {"errcode":0, ...the client configuration's keys...};</li>
 * <li>{@value #CMD_EMERGENCY}: answer {"errcode":0,"emergency_numbers":["911","112"]}. A PBX
 * that answers it supports emergency numbers.</li>
 * </ul>
 * What the PBX answered is kept in the preferences, so it holds from the app's start on.
 */
public class ConfigSyncManager {

    private static final String CMD_CLIENT_CONF = "linkus/clientconf";
    private static final String CMD_EMERGENCY = "linkus/emergency";

    private static final String PREF_NUMBERS = "emergency_numbers";
    private static final String PREF_SUPPORTED = "emergency_supported";
    private static final String PREF_ENABLED = "emergency_enabled";

    private static volatile ConfigSyncManager instance;

    public static ConfigSyncManager getInstance() {
        if (instance == null) {
            synchronized (ConfigSyncManager.class) {
                if (instance == null) {
                    instance = new ConfigSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the PBX for both (blocking). A failed request keeps what was stored.
     */
    public void sync() {
        JSONObject clientConf = request(CMD_CLIENT_CONF);
        if (clientConf != null) {
            AutoAnswerConfig.getInstance().save(clientConf.toJSONString());
        }

        JSONObject emergency = request(CMD_EMERGENCY);
        if (emergency != null) {
            JSONArray numbers = emergency.getJSONArray("emergency_numbers");
            List<String> list = numbers != null ? numbers.toJavaList(String.class) : new ArrayList<>();
            SpUtils.putString(PREF_NUMBERS, JSON.toJSONString(list));
            SpUtils.putBoolean(PREF_SUPPORTED, true);
            Logger.info("ConfigSyncManager emergency numbers %s", list);
        }
    }

    /** The PBX has answered for emergency numbers. */
    public boolean isEmergencySupported() {
        return SpUtils.getBoolean(PREF_SUPPORTED, false);
    }

    /** The user's switch for dialling emergency numbers through the phone; on unless switched off. */
    public boolean isEmergencyEnabled() {
        return SpUtils.getBoolean(PREF_ENABLED, true);
    }

    public void setEmergencyEnabled(boolean enabled) {
        SpUtils.putBoolean(PREF_ENABLED, enabled);
    }

    /**
     * {@code number} is one of the PBX's emergency numbers and is to be dialled through the phone
     * (supported and switched on).
     */
    public boolean containsNumber(String number) {
        if (TextUtils.isEmpty(number) || !isEmergencySupported() || !isEmergencyEnabled()) {
            return false;
        }
        String saved = SpUtils.getString(PREF_NUMBERS, "");
        if (TextUtils.isEmpty(saved)) {
            return false;
        }
        try {
            List<String> numbers = JSON.parseArray(saved, String.class);
            return numbers != null && numbers.contains(number.trim());
        } catch (RuntimeException e) {
            Logger.error(e, "ConfigSyncManager containsNumber");
            return false;
        }
    }

    /**
     * The PBX's answer when the SDK call and its errcode are both 0, else null.
     */
    private JSONObject request(String cmd) {
        try {
            ResultModel result = SdkHolder.getInstance().getApi().goApiJniOperateBlock(cmd, new JSONObject());
            if (result == null || !result.isSuccess() || result.getObject() == null) {
                Logger.info("ConfigSyncManager %s failed: %s", cmd, result);
                return null;
            }
            JSONObject answer = JSON.parseObject(result.getObject().toString());
            Integer errcode = answer == null ? null : answer.getInteger("errcode");
            if (errcode == null || errcode != 0) {
                Logger.info("ConfigSyncManager %s errcode=%s", cmd, errcode);
                return null;
            }
            return answer;
        } catch (RuntimeException e) {
            Logger.error(e, "ConfigSyncManager " + cmd);
            return null;
        }
    }
}
