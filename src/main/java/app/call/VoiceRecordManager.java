package app.call;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.manager.ErrorReporter;
import org.greenrobot.eventbus.EventBus;
import event.VoiceMailUnreadCountEvent;
import log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceRecordManager {

    private static volatile VoiceRecordManager instance;
    /**
     * Null until loadDownloadFiles() runs. Static, so it is shared by all callers.
     */
    private static List<String> downloadFiles;
    private boolean listReady = false;

    /**
     * On a failed or empty SDK reply, a ResultModel with no object is returned. An empty JSON
     * string yields an empty list.
     */
    private ResultModel fetchRecords(int offset, String date) {
        ResultModel result = SdkHolder.getInstance().getApi().getRecordList(false, offset, date);
        ResultModel resultModel = new ResultModel();
        if (result != null && result.getCode() == 0 && result.getObject() != null) {
            String resultJson = result.getObject().toString();
            List<VoiceRecordModel> recordList = new ArrayList<>();
            if (!TextUtils.isEmpty(resultJson)) {
                JSONObject jsonObject = JSON.parseObject(resultJson);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                recordList = jsonArray.toJavaList(VoiceRecordModel.class);
            }
            resultModel.setObject(recordList);
        }
        return resultModel;
    }

    /**
     * Builds models from the personal recording JSON. A successful reply with total_number 0 or an
     * empty list still returns code 0 with an empty list.
     */
    private ResultModel fetchPersonalRecords(int offset, String date) {
        ResultModel result;
        ResultModel resultModel = new ResultModel();
        result = SdkHolder.getInstance().getApi().getRecordList(true, offset, date);
        if (result != null && result.getCode() == 0) {
            resultModel = new ResultModel();
            resultModel.setCode(0);
            List<VoiceRecordModel> recordList = new ArrayList<>();

            if (result.getObject() != null) {
                String resultJson = result.getObject().toString();
                if (!TextUtils.isEmpty(resultJson)) {
                    JSONObject jsonObject = JSON.parseObject(resultJson);
                    int total = jsonObject.getIntValue("total_number");
                    if (total > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("personal_recording_list");
                        if (CollectionUtils.isNotEmpty(jsonArray)) {
                            for (Object item : jsonArray) {
                                JSONObject object = (JSONObject) item;
                                VoiceRecordModel voiceRecordModel = new VoiceRecordModel();
                                // fastjson's getIntValue gives 0 for missing keys. For example,
                                // "id": 12 becomes msgId "12" and a missing duration becomes "0".
                                voiceRecordModel.setMsgId(object.getIntValue("id") + "");
                                voiceRecordModel.setTimestamp(object.getIntValue("timestamp"));
                                // 录音文件的来电号码
                                voiceRecordModel.setCallernum(object.getString("number"));
                                voiceRecordModel.setDuration(object.getIntValue("duration") + "");
                                voiceRecordModel.setFileSize(object.getIntValue("size"));
                                voiceRecordModel.setFilename(object.getString("record_file"));
                                // Optional fields are set only when present, so the model's
                                // defaults stay otherwise.
                                if (object.containsKey("number_type")) {
                                    voiceRecordModel.setNumber_type(object.getString("number_type"));
                                }
                                if (object.containsKey("contact_name")) {
                                    voiceRecordModel.setContact_name(object.getString("contact_name"));
                                }
                                recordList.add(voiceRecordModel);
                            }
                        }
                    }
                }
            }
            resultModel.setObject(recordList);
        }
        return resultModel;
    }

    /**
     * Walks the tree recursively. listFiles() returns null for unreadable entries, which ends that
     * branch.
     */
    private void scanDownloadFiles(File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDownloadFiles(file.listFiles());
            } else {
                String path = file.getAbsolutePath();
                // Matching is by suffix of the full path, so any file whose name ends in
                // "download" or "nohttp" is included, not just one with that extension.
                if (path.endsWith(".wav") || path.endsWith("download") || path.endsWith("nohttp")) {
                    downloadFiles.add(path);
                }
            }
        }
    }

    public static VoiceRecordManager getInstance() {
        if (instance == null) {
            synchronized (VoiceRecordManager.class) {
                if (instance == null) {
                    instance = new VoiceRecordManager();
                }
            }
        }
        return instance;
    }

    public List<String> getDownloadFiles() {
        return downloadFiles;
    }

    /**
     * Supported servers use the personal recording list. Others use the generic record list.
     */
    public ResultModel getRecords(int offset, String date) {
        if (LoginManager.getInstance().isSupportedServer()) {
            return fetchPersonalRecords(offset, date);
        }

        return fetchRecords(offset, date);
    }

    /**
     * Returns the first path in scan order that contains the given part. It returns null when none
     * matches or the list has not been loaded.
     */
    public String findDownloadFile(String fileNamePart) {
        Logger.info("download文件夹下全部文件：" + downloadFiles);
        if (CollectionUtils.isNotEmpty(downloadFiles)) {
            for (String file : downloadFiles) {
                if (file.contains(fileNamePart)) {
                    return file;
                }
            }
        }
        return null;
    }

    public void refreshVoiceMailUnreadCount(Context context) {
        int unreadCount = 0;
        // Blocking SDK call. On failure the count stays 0 and is still saved and posted, so
        // listeners then see 0.
        ResultModel resultModel = AppSdk.getVoiceMailUnReadCountBlock(LoginManager.getInstance().hasApiVersion() ? 1 : 0);
        if (resultModel != null && resultModel.getCode() == 0) {
            unreadCount = (int) resultModel.getObject();
        }
        Logger.info("getVoiceMailUnreadCount   unReadCount==" + unreadCount);
        SpUtils.putInt(context, "voicemailUnreadcount", unreadCount);
        EventBus.getDefault().post(new VoiceMailUnreadCountEvent(unreadCount));
    }

    public void saveVoiceMailUnreadCount(Context context, int unreadCount) {
        SpUtils.putInt(context, "voicemailUnreadcount", unreadCount);
    }

    public void loadDownloadFiles() {
        // A fresh list is created before scanning, so each load replaces earlier results instead
        // of appending.
        downloadFiles = new ArrayList<>();
        String dirPath = ErrorReporter.getDownloadDir();
        if (!TextUtils.isEmpty(dirPath)) {
            File file = new File(dirPath);
            scanDownloadFiles(file.listFiles());
        }
    }

    public boolean getListReady() {
        return listReady;
    }

    public void setListReady(boolean listReady) {
        this.listReady = listReady;
    }
}
