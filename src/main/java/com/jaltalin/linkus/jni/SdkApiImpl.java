package com.jaltalin.linkus.jni;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.VoiceRecordModel;

import java.util.ArrayList;
import java.util.List;

import app.extension.sync.ExtensionManager;
import log.Logger;

/**
 * SdkApi on the natives of AppSdk and AppSdk2. The extension-bound commands take the logged-in
 * extension from ExtensionManager; without it they fail with code -1 and send nothing.
 */
public class SdkApiImpl implements SdkApi {

    /** Recordings and voicemails come in pages of this size. */
    private static final int PAGE_SIZE = 20;

    @Override
    public ResultModel goApiJniOperateBlock(String cmd, JSONObject params) {
        String body = params == null ? "{}" : params.toJSONString();
        return AppSdk.goApiJniOperateBlock(cmd, body);
    }

    @Override
    public ResultModel goApiJniOperateBlock(String cmd, JSONObject params, String extensionKey) {
        ExtensionModel extension = ExtensionManager.getInstance().getCurrentExtension();
        if (extension == null) {
            Logger.info("goApiJniOperateBlock %s: no logged-in extension", cmd);
            return new ResultModel(-1, "no logged-in extension");
        }
        JSONObject body = params == null ? new JSONObject() : params;
        body.put(extensionKey, extension.getExtension());
        return goApiJniOperateBlock(cmd, body);
    }

    @Override
    public ResultModel goApiByExtIdOperateBlock(String cmd, JSONObject params) {
        return goApiByExtIdOperateBlock(cmd, params, "ext_id");
    }

    @Override
    public ResultModel goApiByExtIdOperateBlock(String cmd, JSONObject params, String idKey) {
        ExtensionModel extension = ExtensionManager.getInstance().getCurrentExtension();
        if (extension == null) {
            Logger.info("goApiByExtIdOperateBlock %s: no logged-in extension", cmd);
            return new ResultModel(-1, "no logged-in extension");
        }
        JSONObject body = params == null ? new JSONObject() : params;
        body.put(idKey, extension.getExtId());
        return goApiJniOperateBlock(cmd, body);
    }

    @Override
    public ResultModel commonJniOperateBlock(int type, String json) {
        return AppSdk.commonJniOperateBlock(type, json);
    }

    /**
     * The personal list goes through searchPSeriesRecording with the page index and a JSON filter
     * ({"date": date} when a date is given, else {}). The other list comes from
     * getRecordingUrlBlock for no particular call (empty call id and caller, direction 0), whose
     * JSON text becomes the result's object; an empty answer fails with code -1.
     */
    @Override
    public ResultModel getRecordList(boolean personal, int offset, String date) {
        if (personal) {
            JSONObject filter = new JSONObject();
            if (!TextUtils.isEmpty(date)) {
                filter.put("date", date);
            }
            return AppSdk.searchPSeriesRecording(offset, filter.toJSONString());
        }
        String json = AppSdk.getRecordingUrlBlock("", "", 0, offset, PAGE_SIZE);
        if (TextUtils.isEmpty(json)) {
            return new ResultModel(-1, null);
        }
        return new ResultModel(0, json);
    }

    /**
     * The SDK answers with {"data":[...]} as JSON text; a successful result gets that list parsed
     * into VoiceRecordModel objects (an empty list when the answer has none).
     */
    @Override
    public ResultModel getVoiceMail(String time, String filterType, int page) {
        ResultModel result;
        if (page > 0) {
            result = AppSdk.getVoiceMessageByPageBlock(page, filterType);
        } else {
            // Paging by date: the start is the date-time of the last message shown, with no end.
            result = AppSdk.getVoiceMessageByDateTimeBlock(time, "");
        }
        if (result == null || result.getCode() != 0) {
            return result;
        }
        List<VoiceRecordModel> records = new ArrayList<>();
        Object object = result.getObject();
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            JSONArray data = JSON.parseObject(object.toString()).getJSONArray("data");
            if (data != null) {
                records = data.toJavaList(VoiceRecordModel.class);
            }
        }
        result.setObject(records);
        return result;
    }

    @Override
    public ResultModel disagreeGdpr() {
        return AppSdk.disagreeGdpr();
    }

    @Override
    public ResultModel startConferenceBlock(String name, String[] members) {
        return AppSdk2.startConferenceBlock(name, members);
    }

    @Override
    public ResultModel returnConferenceBlock(String confId, String partyId) {
        return new ResultModel(AppSdk2.returnConferenceBlock(confId, partyId), null);
    }
}
