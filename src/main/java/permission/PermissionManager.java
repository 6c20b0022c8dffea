package permission;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.ResultModel;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import app.call.LoginManager;
import log.Logger;

/**
 * What the PBX lets the logged-in user see and change in the app (a P-Series PBX sets this per
 * user; other PBXs restrict nothing).
 * <p>
 * Permissions by id. Menus the user sees (group {@link #GROUP_MENU}): 1 call logs, 2 voicemail,
 * 3 recordings, 4 extensions, 5 contacts, 6 messages, 7 conference, 8 presence. Operations
 * (group {@link #GROUP_OPERATION}): 9 change the presence, 10 call forwarding, 11 ring strategy,
 * 12 presence options (ring mobile, push, agent), 13 ring timeout, 15 automatic presence
 * switch, 16 change the password (no caller asks for 14).
 * <p>
 * The PBX is asked with the API command {@value #API_COMMAND}; its answer is
 * {@code {"errcode":0,"menu":{"call_logs":1,...},"operation":{"presence":1,...}}}, 1 allowed and 0
 * not, under the keys of {@link #KEYS}. A permission not in the answer is allowed. The last
 * answer is kept in the preferences, so the app starts with it before the PBX is reached.
 */
public class PermissionManager {

    private static final String API_COMMAND = "linkus/permission";
    private static final String PREF_KEY = "pbx_permissions";

    /** Menus the user sees: ids 1 to 8. */
    private static final int GROUP_MENU = 2;
    /** What the user may change: ids 9 to 16. */
    private static final int GROUP_OPERATION = 4;

    /** The answer's key of each permission id, index = id; menu ids first, then operations. */
    private static final String[] KEYS = {null,
            "call_logs", "voicemail", "recordings", "extensions", "contacts", "messages", "conference", "presence",
            "presence", "call_forwarding", "ring_strategy", "presence_options", "ring_timeout",
            null, "presence_auto_switch", "password"};
    private static final int LAST_MENU_ID = 8;

    private static volatile PermissionManager instance;

    /** Allowed or not by id; ids missing are allowed. */
    private final Map<Integer, Boolean> permissions = new HashMap<>();
    private boolean loaded;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /** The PBX allows permission {@code id} (always, for a PBX that has no such permissions). */
    public boolean hasPermission(int id) {
        if (!LoginManager.getInstance().isSupportedServer()) {
            return true;
        }
        synchronized (this) {
            if (!loaded) {
                load();
            }
            Boolean allowed = permissions.get(id);
            return allowed == null || allowed;
        }
    }

    /** Same as {@link #hasPermission(int)}. */
    public boolean isGranted(int id) {
        return hasPermission(id);
    }

    /** Same as {@link #hasPermission(int)}. */
    public boolean isEnabled(int id) {
        return hasPermission(id);
    }

    /**
     * Asks the PBX again for the groups in {@code groups}: 2 the menus, 4 the operations, 6 both.
     * Blocks on the SDK, so it runs off the main thread. When the answer changes anything a
     * PbxPermissionEvent with {@code groups} is posted.
     */
    public void refresh(int groups) {
        if (!LoginManager.getInstance().isSupportedServer()) {
            return;
        }
        JSONObject answer = query();
        if (answer == null) {
            return;
        }
        boolean changed = false;
        synchronized (this) {
            if (!loaded) {
                load();
            }
            if ((groups & GROUP_MENU) != 0) {
                changed |= apply(answer.getJSONObject("menu"), 1, LAST_MENU_ID);
            }
            if ((groups & GROUP_OPERATION) != 0) {
                changed |= apply(answer.getJSONObject("operation"), LAST_MENU_ID + 1, KEYS.length - 1);
            }
            if (changed) {
                save();
            }
        }
        Logger.info("PermissionManager refresh groups=%d changed=%b", groups, changed);
        if (changed) {
            EventBus.getDefault().post(new PbxPermissionEvent(groups));
        }
    }

    private JSONObject query() {
        try {
            ResultModel result = AppSdk.goApiJniOperateBlock(API_COMMAND, "{}");
            if (result == null || result.getCode() != 0 || result.getObject() == null) {
                Logger.info("PermissionManager query failed: %s", result);
                return null;
            }
            JSONObject json = JSON.parseObject(result.getObject().toString());
            Integer errcode = json == null ? null : json.getInteger("errcode");
            if (errcode == null || errcode != 0) {
                Logger.info("PermissionManager query errcode=%s", errcode);
                return null;
            }
            return json;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logger.error(e, "PermissionManager query");
            return null;
        }
    }

    /** Takes ids {@code from} to {@code to} from {@code group}; true when one of them changed. */
    private boolean apply(JSONObject group, int from, int to) {
        boolean changed = false;
        for (int id = from; id <= to; id++) {
            if (KEYS[id] == null) {
                continue;
            }
            Integer value = group == null ? null : group.getInteger(KEYS[id]);
            Boolean allowed = value == null ? null : value != 0;
            Boolean old = permissions.get(id);
            if (allowed == null) {
                if (old != null) {
                    permissions.remove(id);
                    changed = true;
                }
            } else if (!allowed.equals(old)) {
                permissions.put(id, allowed);
                changed = true;
            }
        }
        return changed;
    }

    private void load() {
        loaded = true;
        permissions.clear();
        String saved = SpUtils.getString(PREF_KEY, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONObject json = JSON.parseObject(saved);
            for (String key : json.keySet()) {
                permissions.put(Integer.parseInt(key), json.getBooleanValue(key));
            }
        } catch (Exception e) {
            Logger.error(e, "PermissionManager load");
            permissions.clear();
        }
    }

    private void save() {
        JSONObject json = new JSONObject();
        for (Map.Entry<Integer, Boolean> entry : permissions.entrySet()) {
            json.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        SpUtils.putString(PREF_KEY, json.toJSONString());
    }
}
