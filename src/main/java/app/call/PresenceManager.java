/*
 * Puts two presence backends behind one PresenceService interface. Each call picks
 * PSeriesPresenceService when LoginManager reports a supported server and PresenceStore otherwise,
 * then forwards to it, so the choice follows the login state at the time of the call. The manager
 * also fetches pause reasons from the SDK as JSON and turns them into a ResultModel. It also maps
 * the current presence id to a pair of text and icon resources.
 */
package app.call;

import cloud.aioc.defaultdialer.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.vo.PauseReasonVo;

import app.extension.sync.ExtensionManager;
import permission.PermissionManager;

import app.presence.PSeriesPresenceService;
import app.presence.PresenceService;
import app.presence.PresenceStore;
import log.Logger;

import java.util.List;

public class PresenceManager {
    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile PresenceManager instance;

    public static PresenceManager getInstance() {
        if (instance == null) {
            synchronized (PresenceManager.class) {
                if (instance == null) {
                    instance = new PresenceManager();
                }
            }
        }
        return instance;
    }

    private PresenceService getPresenceService() {

        // The backend is chosen fresh on every call rather than cached, so a change of server
        // after login switches the backend for the next call.
        return LoginManager.getInstance().isSupportedServer() ? PSeriesPresenceService.getInstance() : PresenceStore.getInstance();
    }

    public boolean isPresenceReady() {
        return getPresenceService().isReady();
    }

    public void refreshPresence() {
        getPresenceService().refresh();
    }

    public List<PSeriesPresenceModel> getPSeriesPresences() {
        return getPresenceService().getPSeriesPresences();
    }

    public List<PresenceModel> getPresences() {
        return getPresenceService().getPresences();
    }

    public boolean isPresenceSupported() {
        return getPresenceService().isSupported();
    }

    public String getPresenceText() {
        return getPresenceService().getPresenceText();
    }

    public int[] getPresenceCodes() {
        return getPresenceService().getPresenceCodes();
    }

    public String getPresenceId() {
        return getPresenceService().getPresenceId();
    }

    public List<Integer> getPresenceIds() {
        return getPresenceService().getPresenceIds();
    }

    public List<String> getPresenceNames() {
        return getPresenceService().getPresenceNames();
    }

    public PSeriesUserInfo getCurrentUserInfo() {
        // Looks the user up by the current extension's id, so ExtensionManager must already have a
        // current extension.
        return getPresenceService().getUserInfo(ExtensionManager.getInstance().getCurrentExtension().getExtId());
    }

    public ResultModel fetchPauseReasons() {
        // Returns null when the API version check fails. A non-zero SDK result code is returned
        // unchanged; only code 0 has its object parsed as JSON.
        if (LoginManager.getInstance().isApiVersion8OrLater()) {
            ResultModel resultModel = SdkHolder.getInstance().getApi().commonJniOperateBlock(22, "");
            if (resultModel.getCode() == 0) {
                JSONObject jsonObject = JSON.parseObject(resultModel.getObject().toString());
                // A missing "errcode" counts as -1. For example, {"disable_call_service":0} comes
                // back from the else branch below as ResultModel(-1, raw text).
                int errCode = jsonObject.getInteger("errcode") != null ? jsonObject.getInteger("errcode") : -1;

                Logger.info("获取p系列pause reason:%s", resultModel.getObject().toString());
                if (errCode == 0) {
                    int disableCallService = jsonObject.getIntValue("disable_call_service");

                    // When disable_call_service is 1, only the code changes and the object stays
                    // the raw JSON text. A missing key reads as 0 through getIntValue, so the list
                    // branch runs.
                    if (disableCallService == 1) {
                        //关闭服务后，pause reason未读取待解析
                        resultModel.setCode(-1000101);
                    } else {
                        // On success, {"errcode":0,"pause_reason_list":[...]} gives code 0 and a
                        // List<PauseReasonVo>. Without the list key, the code is 0 and the object
                        // is null.
                        JSONArray pauseReasonList = jsonObject.getJSONArray("pause_reason_list");
                        resultModel.setCode(errCode);
                        if (pauseReasonList != null) {
                            List<PauseReasonVo> list = pauseReasonList.toJavaList(PauseReasonVo.class);
                            resultModel.setObject(list);
                        } else {
                            resultModel.setObject(null);
                        }
                    }
                } else {
                    return new ResultModel(errCode, resultModel.getObject());
                }
            }
            return resultModel;
        }
        return null;
    }

    public PSeriesPresenceModel getPSeriesPresence(String userpresenceId) {
        return getPresenceService().getPSeriesPresence(userpresenceId);
    }

    int getPresenceState() {
        return getPresenceService().getPresenceState();
    }

    public boolean isPresenceActive() {
        // Both the backend's enabled flag and the PermissionManager check must hold.
        return getPresenceService().isEnabled() && PermissionManager.getInstance().isEnabled(8);//是否开启了状态功能
    }

    public boolean isPresenceLoaded() {
        return getPresenceService().isLoaded();
    }

    public int savePresence(Object presenceModel) {
        PresenceService presenceService = getPresenceService();
        // presenceModel must be non-null, because toString is called on it for the log. The return
        // value is whatever the chosen backend returns.
        Logger.info("Presence savePresence:%s", presenceModel.toString());
        return presenceService.savePresence(presenceModel);
    }

    /**
     * The PBX reported another current presence (S-series). The stored presence with this id is
     * kept with its current id set, which makes it the current one (see getPresenceId). A P-series
     * PBX keeps the current presence on the extension, so nothing changes there.
     */
    public void setCurrentId(String currentId) {
        PresenceModel current = getPresence(currentId);
        // Nothing happens when no stored presence has this id.
        if (current != null) {
            current.setCurrentid(currentId);
            updatePresence(current);
        }
    }

    public PresenceModel getPresence(String userPresenceId) {
        return getPresenceService().getPresence(userPresenceId);
    }

    public void updatePSeriesPresence(PSeriesPresenceModel model) {
        getPresenceService().updatePSeriesPresence(model);
    }

    public void updatePresence(PresenceModel presenceModel) {
        getPresenceService().updatePresence(presenceModel);
    }

    public void updatePresences(List<PresenceModel> models) {
        getPresenceService().updatePresences(models);
    }

    public void deletePresence(String userPresenceId) {
        getPresenceService().deletePresence(userPresenceId);
    }

    /**
     * How the current presence shows: {text resource, icon resource}. The id is a status name
     * ("away") or its code ("1"), as the PBX reports it; an unknown or missing one shows as
     * available.
     */
    public int[] getPresenceUiDesc() {
        String id = getPresenceId();
        if ("1".equals(id) || "away".equals(id)) {
            return new int[]{R.string.presence_away, R.drawable.status_away};
        } else if ("2".equals(id) || "do_not_disturb".equals(id)) {
            return new int[]{R.string.presence_dnd, R.drawable.status_dnd};
        } else if ("3".equals(id) || "launch".equals(id)) {
            return new int[]{R.string.presence_lunch_break, R.drawable.status_lunch_break};
        } else if ("4".equals(id) || "business_trip".equals(id)) {
            return new int[]{R.string.presence_business_trip, R.drawable.status_on_trip};
        } else if ("5".equals(id) || "off_work".equals(id)) {
            return new int[]{R.string.settings_presence_off_work, R.drawable.status_off_work};
        }
        return new int[]{R.string.presence_available, R.drawable.status_available};
    }
}
