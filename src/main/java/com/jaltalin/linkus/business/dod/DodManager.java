package com.jaltalin.linkus.business.dod;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.business.dod.vo.DodListResponseVo;
import com.jaltalin.linkus.business.dod.vo.DodVo;
import com.jaltalin.linkus.business.dod.vo.GlobalDodVo;
import com.jaltalin.linkus.message.vo.ResponseVo;
import com.jaltalin.linkus.model.ResultModel;

import org.greenrobot.eventbus.EventBus;

import app.call.LoginManager;
import app.call.SdkHolder;
import log.Logger;

/**
 * The outbound caller numbers (DOD) of the logged-in extension, on a P-Series PBX.
 * <p>
 * The PBX is asked with these API commands, each for the extension's id ("ext_id"):
 * <ul>
 * <li>{@value #CMD_GLOBAL}: the DOD set for all calls, answer
 * {@code {"errcode":0,"enb_set_dod":1,"dod_number":"5503301","dod_name":"...","trunk_id":2,"trunk_inline_id":1}}
 * (an empty dod_number and trunk_inline_id 0 when calls follow the system);</li>
 * <li>{@value #CMD_SET_GLOBAL}: sets it, body {"dod_number","trunk_id","trunk_inline_id"}, answer
 * {"errcode":0};</li>
 * <li>{@value #CMD_LIST}: one page of the DODs the extension may use, body
 * {"page":1,"page_size":20} plus "number" for a call to that number; answer
 * {"errcode":0,"dod_list":[...],"recent_data":{"dod_number":...},"offset":n}, offset -1 on the
 * last page.</li>
 * </ul>
 * A change of the global DOD is posted as a GlobalDodHolder.
 */
public class DodManager {

    private static final String CMD_GLOBAL = "dod/global";
    private static final String CMD_SET_GLOBAL = "dod/setglobal";
    private static final String CMD_LIST = "dod/list";
    private static final int PAGE_SIZE = 20;

    private static volatile DodManager instance;

    /** null until the PBX has answered. */
    private volatile GlobalDodVo globalDod;
    /** The entry of the global DOD; the follow-system entry (trunk_inline_id 0) until known. */
    private volatile DodVo selectedGlobalDod = new DodVo();

    public static DodManager getInstance() {
        if (instance == null) {
            synchronized (DodManager.class) {
                if (instance == null) {
                    instance = new DodManager();
                }
            }
        }
        return instance;
    }

    /**
     * DOD choice is a P-Series PBX feature: true when logged in to one.
     */
    public boolean isEnabled() {
        return LoginManager.getInstance().isSupportedServer();
    }

    /** Same as {@link #isEnabled()}. */
    public boolean isDodEnabled() {
        return isEnabled();
    }

    /** The global DOD from the PBX's last answer, or null before it. */
    public GlobalDodVo getGlobalDod() {
        return globalDod;
    }

    public DodVo getSelectedGlobalDod() {
        return selectedGlobalDod;
    }

    /**
     * Asks the PBX for the global DOD (blocking) and posts it as a GlobalDodHolder. A failed
     * request keeps what was known.
     */
    public void refresh() {
        JSONObject answer = request(CMD_GLOBAL, new JSONObject());
        if (answer == null) {
            return;
        }
        GlobalDodVo global = answer.toJavaObject(GlobalDodVo.class);
        DodVo selected = answer.toJavaObject(DodVo.class);
        if (TextUtils.isEmpty(global.dod_number)) {
            selected = new DodVo();
        }
        globalDod = global;
        selectedGlobalDod = selected;
        Logger.info("DodManager refresh %s", global);
        EventBus.getDefault().post(new GlobalDodHolder(global));
    }

    /**
     * Sets {@code dod} as the DOD of all calls (blocking); the follow-system entry clears it. On
     * success the new global DOD is posted and true returned.
     */
    public boolean saveDod(DodVo dod) {
        boolean followSystem = dod == null || dod.getTrunk_inline_id() == 0;
        JSONObject body = new JSONObject();
        body.put("dod_number", followSystem || dod.getDod_number() == null ? "" : dod.getDod_number());
        body.put("trunk_id", followSystem ? 0 : dod.getTrunk_id());
        body.put("trunk_inline_id", followSystem ? 0 : dod.getTrunk_inline_id());
        if (request(CMD_SET_GLOBAL, body) == null) {
            return false;
        }
        GlobalDodVo global = new GlobalDodVo();
        GlobalDodVo old = globalDod;
        // The PBX alone grants the choice: the flag stays as it answered (the picker is only
        // reachable with 1).
        global.setEnb_set_dod(old != null ? old.getEnb_set_dod() : 1);
        global.dod_number = body.getString("dod_number");
        globalDod = global;
        selectedGlobalDod = followSystem ? new DodVo() : dod;
        EventBus.getDefault().post(new GlobalDodHolder(global));
        return true;
    }

    /** Page {@code page} (from 1) of the DODs for the global choice. Never null. */
    public DodListResponseVo getDodList(int page) {
        return loadPage(page, null);
    }

    /** Page {@code page} (from 1) of the DODs for a call to {@code number}. Never null. */
    public DodListResponseVo getDodList(int page, String number) {
        return loadPage(page, number);
    }

    /** Same as {@link #getDodList(int)}, for the global DOD popup's next pages. */
    public DodListResponseVo loadGlobalDodPage(int page) {
        return getDodList(page);
    }

    /** Same as {@link #getDodList(int, String)}, for the call DOD popup's next pages. */
    public DodListResponseVo loadCallDodPage(int page, String number) {
        return getDodList(page, number);
    }

    /**
     * A failed request gives a response with errcode -1 and no list.
     */
    private DodListResponseVo loadPage(int page, String number) {
        JSONObject body = new JSONObject();
        body.put("page", page);
        body.put("page_size", PAGE_SIZE);
        if (!TextUtils.isEmpty(number)) {
            body.put("number", number);
        }
        JSONObject answer = request(CMD_LIST, body);
        if (answer == null) {
            return new DodListResponseVo();
        }
        return answer.toJavaObject(DodListResponseVo.class);
    }

    /**
     * The PBX's answer when the SDK call and its errcode are both 0, else null.
     */
    private JSONObject request(String cmd, JSONObject body) {
        try {
            ResultModel result = SdkHolder.getInstance().getApi().goApiByExtIdOperateBlock(cmd, body);
            if (result == null || !result.isSuccess() || result.getObject() == null) {
                Logger.info("DodManager %s failed: %s", cmd, result);
                return null;
            }
            JSONObject answer = JSON.parseObject(result.getObject().toString());
            if (answer == null || answer.toJavaObject(ResponseVo.class).getErrcode() != 0) {
                Logger.info("DodManager %s answer: %s", cmd, answer);
                return null;
            }
            return answer;
        } catch (RuntimeException e) {
            Logger.error(e, "DodManager " + cmd);
            return null;
        }
    }
}
