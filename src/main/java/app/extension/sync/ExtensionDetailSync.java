/*
 * Pulls changed extension records from the server in increments keyed by two stored version
 * numbers. It writes them into the local extension table, removes deleted ones, then advances the
 * stored versions. syncExtensionDetail is the single entry point: it calls a blocking SDK
 * operation, calls itself again after a failed call, restarts from version 0 when the server asks
 * for a full reload, and runs once more after a first sync. The tryCount field is shared by all
 * these recursive calls and limits them to two requests until resetSyncCount clears it.
 */
package app.extension.sync;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.CommonVersionManager;
import app.call.LoginManager;
import app.call.SdkHolder;

import app.calllog.CallLogManager;

import calllog.online.CdrOnlineManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import database.AppDatabase;

import settings.SettingsManager;

import log.Logger;

// 增量同步
public class ExtensionDetailSync extends ExtensionManagerBase {
    /**
     * Lazily created singleton using double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile ExtensionDetailSync instance;
    /**
     * Counts requests made since the last resetSyncCount. Failure retries, the pass after a forced
     * reload and the second pass after a first sync all use it up.
     */
    private int tryCount = 0;

    public static ExtensionDetailSync getInstance() {
        if (instance == null) {
            synchronized (ExtensionDetailSync.class) {
                if (instance == null) {
                    instance = new ExtensionDetailSync();
                }
            }
        }

        return instance;
    }

    /**
     * Maps each element of the server list to an ExtensionModel. The name format is read once
     * before the loop and combined with first and last name per item. Elements are cast to
     * JSONObject, so a non-object entry throws ClassCastException. Missing integer keys become 0
     * through getIntValue, and missing string keys become null.
     */
    private List<ExtensionModel> toExtensionModels(JSONArray array) {
        List<ExtensionModel> extensions = new ArrayList<>(array.size());
        String showStyle = LoginManager.getInstance().getNameDisplayFormat();
        for (Object obj : array) {
            JSONObject item = (JSONObject) obj;
            ExtensionModel contact = new ExtensionModel();
            String firstName = item.getString("first_name");
            String lastName = item.getString("last_name");

            String name = ExtensionManager.getInstance().buildDisplayName(showStyle, firstName, lastName);
            contact.setFirstName(firstName);
            contact.setLastName(lastName);
            contact.setName(name);
            contact.setExtension(item.getString("ext_num"));
            contact.setExtId(item.getIntValue("ext_id"));
            contact.setCallerid(item.getString("caller_id"));
            contact.setPhotoUri(item.getString("photo"));
            contact.setOssphotoaddr(item.getString("oss_photo"));
            contact.setPresenceInfo(item.getString("presence_information"));
            contact.setPhotoVersion(item.getIntValue("photo_sync_version"));
            contact.setEmail(item.getString("email_addr"));
            contact.setMobile(item.getString("mobile_number"));
            contact.setImId(item.getString("im_id"));
            contact.setTitle(item.getString("title"));

            extensions.add(contact);
        }

        return extensions;
    }

    /**
     * Each request sends the last synced ext version and delete version; the reply carries new or
     * changed contacts, deleted ids and the new versions.
     */
    @Override
    public void syncExtensionDetail() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // With two requests already made, every path below that recurses ends here, so a third
        // attempt never reaches the server before a reset.
        if (tryCount >= 2) {
            return;
        }

        tryCount ++;
        int maxSyncVersion = CommonVersionManager.getInstance().getExtVersion();
        JSONObject body = new JSONObject();
        // Version 0 means nothing has been synced yet, so existing extensions are cleared before
        // the server sends the complete list.
        if (maxSyncVersion == 0) {
            ExtensionManager.getInstance().clearExtensions();
        }

        body.put("max_linkus_sync_version", maxSyncVersion);
        body.put("max_del_ext_version", CommonVersionManager.getInstance().getExtMaxDelVersion());

        long startTime = System.currentTimeMillis();
        // Blocking SDK call with operation code 15 and the versions as JSON; the calling thread
        // waits for the reply, and the wait is logged as costTime.
        ResultModel resultModel = SdkHolder.getInstance().getApi().commonJniOperateBlock(15, body.toJSONString());
        Logger.debug("syncExtensionDetail large costTime:%d", System.currentTimeMillis() - startTime);
        // A null result, nonzero code or missing payload triggers a recursive retry. An empty
        // string or nonzero errcode below only ends the sync, with no retry.
        if (resultModel == null || resultModel.getCode() != 0 || resultModel.getObject() == null) {
            Logger.info("retry syncExtensionDetail tryCount:%d", tryCount);
            syncExtensionDetail();
            return;
        }

        String result =  resultModel.getObject().toString();
        if (TextUtils.isEmpty(result)) {
            return;
        }

        JSONObject resultJson = JSON.parseObject(result);
        Integer errorCode = resultJson.getInteger("errcode");
        if (errorCode == null || errorCode != 0) {
            return;
        }

        // 需要全量刷新数据
        if (Objects.equals(resultJson.getString("mandatory_reload"), "yes")) {
            // Clears the extension table, settings cache, permissions and organization data, and
            // resets the three versions. The recursive call then starts from version 0, but only
            // if tryCount still allows a request.
            AppDatabase.getInstance().getDatabase().getExtensionDao().clear();
            SettingsManager.getInstance().clearCache();
            ExtGroupRepository.getInstance().refreshPermission();
            OrganizationManager.getInstance().refresh();

            CommonVersionManager.getInstance().resetOrgVersion();
            CommonVersionManager.getInstance().resetPermissionVersion();
            CommonVersionManager.getInstance().resetExtVersion();

            syncExtensionDetail();
            ExtensionManager.getInstance().notifyChanged(1);
            return;
        }

        // With total_number 0 or missing, the contact list is ignored even when present.
        int totalNumber = resultJson.getIntValue("total_number");

        int versionNumber = resultJson.getIntValue("max_linkus_sync_version");
        int versionDelNumber = resultJson.getIntValue("max_del_ext_version");

        boolean hasChanges = false;
        // hasChanges becomes true whenever total_number is positive, even if the array turns out
        // empty.
        if (resultJson.containsKey("ext_contact_list") && totalNumber > 0) {
            JSONArray array = resultJson.getJSONArray("ext_contact_list");
            if (CollectionUtils.isNotEmpty(array)) {
                List<ExtensionModel> newContactList = toExtensionModels(array);
                ExtensionManager.getInstance().saveExtensions(newContactList, 0, true);
            }

            hasChanges = true;
        }

        // 有删除的分机，移除掉
        if (resultJson.containsKey("del_ext_ids")) {
            JSONArray delExtIds = resultJson.getJSONArray("del_ext_ids");
            List<Integer> extIdList = delExtIds.toJavaList(Integer.class);

            // Deletes in chunks of at most 999 ids, so 2500 ids run as three deleteByIds calls of
            // 999, 999 and 502.
            List<List<Integer>> partitions = CollectionUtils.partition(extIdList, 999);
            for (List<Integer> ids : partitions) {
                AppDatabase.getInstance().getDatabase().getExtensionDao().deleteByIds(ids);
            }

            if (!extIdList.isEmpty()) {
                hasChanges = true;
            }
        }

        // Versions are saved only after the inserts and deletes, and only when positive. A reply
        // lacking them leaves the stored versions unchanged, so the next sync asks again from the
        // old point.
        if (versionNumber > 0) {
            CommonVersionManager.getInstance().saveExtVersion(versionNumber);
        }

        if (versionDelNumber > 0) {
            CommonVersionManager.getInstance().saveExtMaxDelVersion(versionDelNumber);
        }

        if (maxSyncVersion == 0) { // 表示首次同步，需要在同步一次
            syncExtensionDetail();
        } else if (hasChanges) {
            // Notification and call-log refresh happen only on an incremental pass with changes.
            // After a first sync the second pass does this instead, if it finds changes.
            ExtensionManager.getInstance().notifyChanged(1);
            // Newer servers refresh the online CDR cache asynchronously; older ones resync call
            // records through CallLogManager.
            if (LoginManager.getInstance().isApiVersion16OrLater()) {
                CdrOnlineManager.getInstance().refreshAllCacheAsync();
            } else {
                CallLogManager.getInstance().syncCdr();
            }
        }
    }

    @Override
    public void resetSyncCount() {
        this.tryCount = 0;
    }
}
