/*
 * Maintains an in-memory list of call logs built from call records (CDRs) held by the native
 * AppSdk, and keeps it in step with the server, the local database and the UI. A sync runs on a
 * background pool: it fetches queue hide-permissions, triggers a native sync, reads up to 100
 * records back, and converts each with buildCallLog, which drops records hidden by queue rules and
 * resolves the contact. The new list is sorted and replaces the static callLogs list. Afterwards a
 * CallLogChangeEvent is posted, with 0 for success or 1 for failure. The SDK mutators (update,
 * delete, insert) and lazy loading in getCallLogs follow the same refresh-then-notify path, and
 * groupCallLogs merges consecutive similar entries for display.
 */
package app.calllog;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import org.greenrobot.eventbus.EventBus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.calllog.offline.vo.CdrQueuePermissionResponseVo;
import com.jaltalin.linkus.business.calllog.offline.vo.CdrQueuePermissionVo;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaIndex;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.CdrModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.vo.CallQualityVo;

import app.call.CommonVersionManager;
import app.call.LoginManager;
import app.call.SdkHolder;

import app.brand.CallTypeFormatter;
import app.brand.RegionBrandInfo;

import app.extension.sync.ExtensionManager;
import app.extension.sync.ExtensionStatusManager;

import app.manager.AppManager;
import app.manager.ErrorReporter;

import app.task.TaskPoolManager;

import event.CallLogChangeEvent;

import database.AppDatabase;

import log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.FutureTask;

public class CallLogManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile CallLogManager instance;
    /**
     * Shared by every caller and usually replaced wholesale by refreshCallLogs rather than edited;
     * insertOrReplaceCdr is the exception and mutates it in place.
     */
    private static ArrayList<CallLogModel> callLogs = new ArrayList<>();
    /**
     * -1 means no outcome yet (initial value and after clearAll or reset), 0 means success and 1
     * means failure; the sync task and the notify helpers set it.
     */
    private static int syncResult = -1;
    /**
     * Extension numbers seen while building call logs; clearAll and reset empty it, and so does
     * insertOrReplaceCdr when the list is empty.
     */
    private static final Set<String> extensionNumbers = new HashSet<>();
    /**
     * Maps a queue name to a hide rule that buildCallLog applies: 0 hides every record from that
     * queue, 1 hides answered ones and 2 hides unanswered ones. It is filled from the server by
     * syncQueuePermissions, or lazily from the database by getQueuePermissions.
     */
    private ArrayMap<String, Integer> queuePermissions = new ArrayMap<>();

    public static CallLogManager getInstance() {
        if (instance == null) {
            synchronized (CallLogManager.class) {
                if (instance == null) {
                    instance = new CallLogManager();
                }
            }
        }
        return instance;
    }

    public static int getSyncResult() {
        return syncResult;
    }

    /**
     * Returns null when a queue rule hides the record; for example, a fromqueue mapped to 1 with
     * status "answer" is dropped. Otherwise it builds the model, picks the displayed party and
     * attaches a contact sort model.
     */
    private CallLogModel buildCallLog(CdrModel cdr) {
        // getQueuePermissions may load the map from the database here, and returns null on API
        // versions without queue permissions, in which case no filtering happens.
        if (!TextUtils.isEmpty(cdr.getFromqueue()) && CollectionUtils.isMapNotEmpty(getQueuePermissions())) {
            Integer value = queuePermissions.get(cdr.getFromqueue());
            if (value != null) {
                if (
                        value == 0 ||
                        value == 1 && Objects.equals(cdr.getStatus(), "answer") ||
                        value == 2 && Objects.equals(cdr.getStatus(), "noanswer")
                ) {
                    return null;
                }
            }
        }
        // The displayed party is the callee for outgoing ("callout") records and the caller for
        // all other records; both numbers are formatted first.
        String callee;
        String num = cdr.getCaller();
        String numTmp = cdr.getCallee();
        if (num != null)
            num = ColorTextUtils.formatNumber(num, LoginManager.getInstance().isMultiCallSupported());
        if (numTmp != null)
            numTmp = ColorTextUtils.formatNumber(numTmp, LoginManager.getInstance().isMultiCallSupported());

        CallLogModel callLog = convertCdrToCallLog(cdr);
        boolean isCallOut = "callout".equals(cdr.getStatus());
        if (isCallOut) {
            callee = numTmp;
        } else {
            callee = num;
        }

        AlphaListItem model;
        Object contact;
        // Only with a supported server and a non-empty userField is an internal call looked up
        // among extensions; every other case searches contacts.
        if (LoginManager.getInstance().isSupportedServer() && !TextUtils.isEmpty(cdr.getUserField())) {
            if (cdr.isInternalCall()) {
                contact = AppManager.findExtensionByNumber(callee);
            } else {
                contact = AppManager.searchContact(callee);
            }
        } else {
            contact = AppManager.searchContact(callee);
        }
        model = CallTypeFormatter.createSortModel(contact, callee, isCallOut);

        String name;
        // No sort model means no matching contact, so an external item is built from the record
        // instead.
        if (model == null) {
            model = new AlphaListItem();
            // With no caller name, or a name equal to the number, the number becomes the name
            // under the "#" letter; otherwise the name is parsed to get its alphabet index and
            // sort letter.
            if (TextUtils.isEmpty(cdr.getCallerName()) || Objects.equals(cdr.getCallerName(), callee)){
                name = callee;
                model.setSortLetter("#");
                model.setData(new ExternalModel(callee));
                model.setAlphaIndex(new AlphaIndex());
            } else {
                name = cdr.getCallerName();
                AlphaIndex index = AlphaHelper.getInstance().parse(name);
                model.setName(name);
                model.setAlphaIndex(index);
                model.setSortLetter(index.getSortLetter());
                model.setNumber(callee);
                model.setData(new ExternalModel(callee, name));
            }
            // Type 3 marks these fallback external items; resolveCallLogNames uses the same value.
            model.setType(3);
        } else {
            name = model.getName();
            applyExtensionStatus(callLog, model);

            // When an extension contact yields external data, the displayed number is taken from
            // the sort model instead of the raw record.
            if (contact instanceof ExtensionModel && model.getData() instanceof ExternalModel) {
                callee = model.getNumber();
            }
        }

        callLog.setSortModel(model);
        // Conference records get the marker appended after the name.
        if ("Conference".equals(cdr.getConference())) {
            name += "<Conference>";
        }
        callLog.setNumber(callee);
        callLog.setName(name);
        callLog.setCallOut(isCallOut);
        return callLog;
    }

    /**
     * Acts only on extension data: it records the extension number and attaches a status model
     * built by ExtensionStatusManager.
     */
    private void applyExtensionStatus(CallLogModel callLog, AlphaListItem model) {
        if (model.getData() instanceof ExtensionModel) {
            ExtensionModel ext = (ExtensionModel) model.getData();
            if (!TextUtils.isEmpty(ext.getExtension())) {
                addExtensionNumber(ext.getExtension());
            }
            callLog.setExtStatus(ExtensionStatusManager.getInstance().buildStatusModel(ext));
        }
    }

    /**
     * Copies the plain record fields. The boss flag is set when reasonpartya is "boss_extension",
     * a non-empty call report is parsed as JSON into CallQualityVo, and cdrType becomes
     * "conference" or "p2p", which grouping later compares.
     */
    private CallLogModel convertCdrToCallLog(CdrModel cdrModel) {
        CallLogModel callLog = new CallLogModel();
        callLog.setId(cdrModel.getId());
        long time = cdrModel.getStartTime();
        callLog.setStartTime(time);
        callLog.setDatetimeStr(DateUtils.formatDateTime(time));

        callLog.setDurationStr(cdrModel.getBillableseconds());
        callLog.setStatusStr(cdrModel.getStatus());
        callLog.setLinkedid(cdrModel.getLinkedid());
        callLog.setBoss("boss_extension".equals(cdrModel.getReasonpartya()));

        String callRepo = cdrModel.getCallReport();
        if (!TextUtils.isEmpty(callRepo)) {
            CallQualityVo callQ = JSON.parseObject(callRepo, CallQualityVo.class);
            callLog.setCallQualityVo(callQ);
        }

        callLog.setCdrType("Conference".equals(cdrModel.getConference()) ? "conference" : "p2p");
        return callLog;
    }

    /**
     * Starts a background sync with API type 0.
     */
    public void syncCdr() {
        syncCdrAsync(0);
    }

    /**
     * Submits the sync to the data-sync pool; the task removes itself from the pool in its finally
     * block.
     */
    public void syncCdrAsync(int apiType) {
        FutureTask futureTask = new FutureTask(() -> syncCdrFromServer(apiType));
        TaskPoolManager.getInstance().submitDataSync(futureTask);
    }

    /**
     * Permissions are synced first so the refresh filters against the current rules. An
     * unavailable network counts as failure, and a native result of 0 counts as success. The list
     * is refreshed even after a failure, so locally stored records still show. Exceptions are
     * reported and not rethrown.
     */
    private Void syncCdrFromServer(int apiType) throws Exception {
        try {
            long s = System.currentTimeMillis();
            syncQueuePermissions();

            boolean isSuccess;
            if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
                isSuccess = false;
            } else {
                if (LoginManager.getInstance().isSupportedServer()) {
                    isSuccess = AppSdk.syncPSeriesCdrBlock(apiType) == 0;
                } else {
                    isSuccess = AppSdk.syncCdrBlock() == 0;
                }
            }

            syncResult = isSuccess ? 0 : 1;
            Logger.info("syncCdrFromServer syncResult=%d", syncResult);

            // Refreshing before notifying means listeners that receive the event read the new
            // list.
            refreshCallLogs();

            if (syncResult == 0)
                notifyCallLogsUpdated();
            else
                notifyCallLogSyncFailed();
            Logger.info("获取cdr耗时:%d (ms)", System.currentTimeMillis() - s);
        } catch (Exception e) {
            ErrorReporter.report(e, "syncCdrFromServer");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }
        return null;
    }

    /**
     * Skipped for API versions below 12 or 16 and later. On errcode 0, the database rows and the
     * in-memory map are both replaced with the server data. A failed request or a non-zero errcode
     * keeps the previous rules.
     */
    public void syncQueuePermissions() {
        if (LoginManager.getInstance().isApiVersionBelow12() || LoginManager.getInstance().isApiVersion16OrLater()) {
            Logger.info("unSupportCdrQueuePermission or online cdr,not syncCdrQueuePermission");
            return;
        }

        ResultModel model = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/getqueuecallloghidden", new JSONObject());
        if (model == null || !model.isSuccess()) {
            return;
        }

        CdrQueuePermissionResponseVo response = JSON.parseObject(model.getObject().toString(), CdrQueuePermissionResponseVo.class);
        if (response.getErrcode() == 0) {
            AppDatabase.getInstance().getDatabase().cdrQueuePermissionDao().deleteAll();
            List<CdrQueuePermissionVo> permissions = response.getData();
            // A new map is assigned instead of clearing the old one, so the rules become empty
            // when the server returns no data.
            queuePermissions = new ArrayMap<>();

            if (CollectionUtils.isNotEmpty(permissions)) {
                AppDatabase.getInstance().getDatabase().cdrQueuePermissionDao().insertAll(permissions);
                for (CdrQueuePermissionVo vo : permissions) {
                    queuePermissions.put(vo.getKey(), vo.getValue());
                }
            }

        }
    }

    /**
     * Skipped on API 16 and later, and when the call has no CDR id. Billable seconds are the time
     * elapsed since the call started; for example, a start 65,400 ms ago gives 65. The list is
     * refreshed and listeners notified only when the native update returns 0.
     */
    public void updateCdr(InCallModel call, String callStatus, String isRead) {
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            Logger.info("online cdr,not updateCdr");
            return;
        }

        if(!TextUtils.isEmpty(call.getCdrId())) {
            long answerTime = 0;
            if(call.getStartTime() > 0){
                answerTime = (System.currentTimeMillis()- call.getStartTime())/1000;
            }

            // A call that carries a new caller id is recorded with zero billable seconds.
            if (call.getNewCallerId() != null) {
                answerTime = 0;
            }

            // An absent linked id is sent to the native layer as an empty string.
            String linkedId = "";
            if (!TextUtils.isEmpty(call.getLinkedId())) {
                linkedId = call.getLinkedId();
            }

            Logger.info("updateCdr:linkedId==%s,isRead=%s billTime=%d", linkedId, isRead, answerTime);
            int update = AppSdk.updateCdrStatus(call.getCdrId(), isRead, callStatus, answerTime + "", linkedId);
            if(update==0){
                refreshCallLogs();
                notifyCallLogsUpdated();
            }
        }
    }

    /**
     * Marks records with this linked id as "noanswer" and "yes" through the SDK, then refreshes
     * and notifies without checking the native result.
     */
    public void updateCdrByLinkedId(String linkedId) {
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            Logger.info("online cdr,not updateCdrByLinkedId");
            return;
        }

        AppSdk.updateCdrStatusByLinkedId(linkedId,"noanswer","yes");
        refreshCallLogs();
        notifyCallLogsUpdated();
    }

    private void addExtensionNumber(String extensionNumber) {
        extensionNumbers.add(extensionNumber);
    }

    /**
     * Resets all cached state, including queue rules and sync status, and posts event 0 without
     * rebuilding anything.
     */
    public synchronized void clearAll() {
        callLogs = new ArrayList<>();
        extensionNumbers.clear();
        queuePermissions = new ArrayMap<>();
        syncResult = -1;
        EventBus.getDefault().post(new CallLogChangeEvent(0));
    }

    /**
     * Sorts a copy of the input, then addToGroup merges neighbours; with isNewRecent only missed
     * calls are kept. An empty or null input gives an empty result.
     */
    public ArrayList<ArrayList<CallLogModel>> groupCallLogs(List<CallLogModel> allList, boolean isNewRecent) {
        ArrayList<ArrayList<CallLogModel>> groupList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(allList)) {
            List<CallLogModel> list = new ArrayList<>(allList);
            Collections.sort(list);
            for (CallLogModel callLogModel : list) {
                if (isNewRecent) {
                    if (callLogModel.isMissed()) {
                        addToGroup(groupList, callLogModel);
                    }
                } else {
                    addToGroup(groupList, callLogModel);
                }
            }
        }
        return groupList;
    }

    /**
     * Each entry is compared only with the first entry of the last group, so grouping merges runs
     * of entries, not all matches. For example, the sorted sequence A, A, B, A gives three groups:
     * [A, A], [B], [A].
     */
    private void addToGroup(ArrayList<ArrayList<CallLogModel>> groupList, CallLogModel callLogModel) {
        ArrayList<CallLogModel> subList;
        if (!CollectionUtils.isNotEmpty(groupList)) {
            subList = new ArrayList<>();
            subList.add(callLogModel);
            groupList.add(subList);
        } else {
            int index = groupList.size() - 1;
            subList = groupList.get(index);
            CallLogModel tmpModel = subList.get(0);
            if (!isSameCaller(callLogModel, tmpModel) || !isSameAnswerStatus(callLogModel, tmpModel) || !isSameCallType(callLogModel, tmpModel)) {
                subList = new ArrayList<>();
                subList.add(callLogModel);
                groupList.add(subList);
            } else {
                groupList.get(index).add(callLogModel);
            }
        }
    }

    /**
     * Same call type means the same cdrType ("conference" or "p2p") and the same boss flag.
     */
    private boolean isSameCallType(CallLogModel log1, CallLogModel log2) {
        return Objects.equals(log1.getCdrType(), log2.getCdrType()) && log1.isBoss() == log2.isBoss();
    }

    /**
     * Two extension entries must share an extension number. If both are outgoing, both numbers
     * must be caller ids of the first extension, or neither may be. If both are incoming, they
     * match. If one is outgoing and the other incoming, and the first extension's caller id
     * changes, the outgoing entry's number must be one of its caller ids.
     */
    private boolean isSameCaller(CallLogModel log1, CallLogModel log2) {
        String num1 = log1.getNumber();
        String num2 = log2.getNumber();

        Object contact1 = log1.getSortModel().getData();
        Object contact2 = log2.getSortModel().getData();
        if (contact1 instanceof ExtensionModel && contact2 instanceof ExtensionModel) {
            boolean isSameExt = Objects.equals(((ExtensionModel)contact1).getExtension(), ((ExtensionModel)contact2).getExtension());
            if (isSameExt) {
                if (log1.isCallOut() && log2.isCallOut()) {
                    // only for call out
                    return ((ExtensionModel)contact1).isCallerId(num1) && ((ExtensionModel)contact1).isCallerId(num2) ||
                            !((ExtensionModel)contact1).isCallerId(num1) && !((ExtensionModel)contact1).isCallerId(num2);
                } else if (!log1.isCallOut() && !log2.isCallOut()) {
                    return true;
                } else if (log1.isCallOut() && !log2.isCallOut()) {
                    // one out and in
                    return ((ExtensionModel)contact1).callerIdChange() ? ((ExtensionModel)contact1).isCallerId(num1) : true;
                } else {
                    return ((ExtensionModel)contact1).callerIdChange() ? ((ExtensionModel)contact1).isCallerId(num2) : true;
                }
            } else {
                return false;
            }
        }

        // Non-extension entries match when their data objects serialize to the same JSON, so two
        // external items with equal fields count as one caller.
        boolean isSameNum = Objects.equals(JSON.toJSONString(contact1), JSON.toJSONString(contact2));
        return isSameNum;
    }

    /**
     * Both entries must be "noanswer", or neither may be.
     */
    private boolean isSameAnswerStatus(CallLogModel log1, CallLogModel log2) {
        return "noanswer".equals(log1.getStatusStr()) && "noanswer".equals(log2.getStatusStr()) ||
                (!"noanswer".equals(log1.getStatusStr()) && !"noanswer".equals(log2.getStatusStr()));
    }

    /**
     * 通知cdr变化了
     */
    private void notifyCallLogsUpdated() {
        // Also sets syncResult to 0, so any successful mutation marks the state as synced.
        setSyncResult(0);
        EventBus.getDefault().post(new CallLogChangeEvent(0));
    }

    private void notifyCallLogSyncFailed() {
        setSyncResult(1);
        EventBus.getDefault().post(new CallLogChangeEvent(1));
    }

    /**
     * Refreshes and notifies only when the native delete returns 0.
     */
    public void deleteAllCallLogs() {
        int result = AppSdk.deleteAllCdr();
        Logger.info("deleteAllCdr:%d", result);

        if (result == 0) {
            refreshCallLogs();
            notifyCallLogsUpdated();
        }
    }

    /**
     * The id of the cached call log of the call with this linked id, or null when none is cached.
     */
    public String getIdByLinkedId(String linkedId) {
        for (CallLogModel callLog : callLogs) {
            if (Objects.equals(callLog.getLinkedid(), linkedId)) {
                return String.valueOf(callLog.getId());
            }
        }
        return null;
    }

    /**
     * An empty id string is ignored; otherwise the string goes to the native delete as is, and the
     * list is refreshed only on a 0 result.
     */
    public void deleteCallLogs(String idList) {
        Logger.info("deleteByIds:%s", idList);
        if (TextUtils.isEmpty(idList)) {
            return;
        }

        int success = AppSdk.deleteCdr(idList);
        if (success == 0) {
            refreshCallLogs();
            notifyCallLogsUpdated();
        }
    }

    /**
     * Returns the current list at once. If the user is logged in, the list is empty, the extension
     * version is positive and the last sync did not succeed, it also schedules loadCallLogs, so
     * callers may first get an empty list and the data later through an event.
     */
    public ArrayList<CallLogModel> getCallLogs() {
        if (LoginManager.getInstance().isLoggedIn() && !CollectionUtils.isNotEmpty(callLogs)
                && CommonVersionManager.getInstance().getExtVersion() > 0 && getSyncResult() != 0) {
            FutureTask futureTask = new FutureTask(() -> loadCallLogs());
            TaskPoolManager.getInstance().submitCall(futureTask);
        }
        return callLogs;
    }

    public Set<String> getExtensionNumbers() {
        return extensionNumbers;
    }

    /**
     * Posts an update only when refreshCallLogs reports a change; the pool task is removed in
     * finally.
     */
    private Void loadCallLogs() throws Exception {
        try {
            boolean changed = refreshCallLogs();
            Logger.info("getCallLogList");
            if (changed)
                notifyCallLogsUpdated();
        } catch (Exception e) {
            ErrorReporter.report(e, "getCallLogList");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }
        return null;
    }

    /**
     * Reads up to 100 records as JSON with a "data" array. A non-empty result is rebuilt, sorted
     * and swapped in, reporting a change even if the content is the same. An empty result clears
     * the list and reports a change only if the list had entries before.
     */
    private boolean refreshCallLogs() {
        String result = AppSdk.getCdr(100);

        List<CdrModel> cdrs = new ArrayList<>();
        if (!TextUtils.isEmpty(result)) {
            cdrs = JSON.parseObject(result).getJSONArray("data").toJavaList(CdrModel.class);
        }

        boolean isChanged = false;
        if (CollectionUtils.isNotEmpty(cdrs)) {
            isChanged = true;
            ArrayList<CallLogModel> logs = createCallLogList(cdrs);
            Collections.sort(logs);
            callLogs = new ArrayList<>(logs);

            cdrs.clear();
        } else {
            isChanged = CollectionUtils.isNotEmpty(callLogs);
            callLogs = new ArrayList<>();
            cdrs.clear();
        }

        return isChanged;
    }

    /**
     * Schedules resolveCallLogNames on the call pool.
     */
    public void resolveNamesAsync() {
        FutureTask futureTask = new FutureTask(() -> resolveCallLogNames());
        TaskPoolManager.getInstance().submitCall(futureTask);
    }

    /**
     * Retries name lookup in place for each entry whose name still equals its number. A matched
     * contact supplies the name and extension status; otherwise the entry is reset to an external
     * item. An update is posted whenever the list was non-empty.
     */
    private Void resolveCallLogNames() throws Exception {
        try {
            ArrayList<CallLogModel> list = getCallLogs();
            if (CollectionUtils.isNotEmpty(list)) {
                CallLogModel callLog;
                String number, name;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getName().equals(list.get(i).getNumber())) {
                        callLog = list.get(i);
                        number = callLog.getNumber();
                        name = callLog.getName();

                        Object contact = AppManager.searchContact(number);
                        String conference = "";
                        // A name starting with the conference marker keeps that marker in front of
                        // the resolved name.
                        if (name.startsWith("<Conference>")) {
                            conference = "<Conference>";
                        }

                        AlphaListItem model;
                        model = CallTypeFormatter.createSortModel(contact, number, callLog.isCallOut());
                        if (model != null) {
                            applyExtensionStatus(callLog, model);
                            name = model.getName();
                            if (contact instanceof ExtensionModel && model.getData() instanceof ExternalModel) {
                                callLog.setNumber(model.getNumber());
                            }
                        } else {
                            model = new AlphaListItem();
                            model.setSortLetter("#");
                            model.setData(new ExternalModel(number));
                            model.setType(3);
                            model.setAlphaIndex(new AlphaIndex());
                        }
                        name = conference + name;
                        callLog.setSortModel(model);
                        callLog.setName(name);
                    }
                }

                notifyCallLogsUpdated();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "notifyCallLogList");
        } finally {
            TaskPoolManager.getInstance().removeCallTask();
        }
        return null;
    }

    /**
     * Returns an empty list when there is no current extension; records hidden by queue rules come
     * back null from buildCallLog and are skipped.
     */
    private ArrayList<CallLogModel> createCallLogList(List<CdrModel> cdrs) {
        Logger.debug("createCallLogList currentThread:%s", Thread.currentThread().toString());

        ExtensionModel ext = ExtensionManager.getInstance().getCurrentExtension();
        if (!CollectionUtils.isNotEmpty(cdrs) || ext == null) {
            return new ArrayList<>();
        }
        ArrayList<CallLogModel> model = new ArrayList<>(cdrs.size());
        for (CdrModel cdrModel : cdrs) {
            CallLogModel log = buildCallLog(cdrModel);
            if (log == null) continue;
            model.add(log);
        }

        Logger.debug("createCallLogList end");
        return model;
    }

    /**
     * Returns null on unsupported API versions. Otherwise it returns the cached map, reading the
     * database only when the map is empty.
     */
    public Map<String, Integer> getQueuePermissions() {
        if (LoginManager.getInstance().isApiVersionBelow12() || LoginManager.getInstance().isApiVersion16OrLater()) {
            Logger.info("unSupportCdrQueuePermission or online cdr,not getQueuePermission");
            return null;
        }

        if (CollectionUtils.isMapNotEmpty(queuePermissions)) {
            return queuePermissions;
        }

        List<CdrQueuePermissionVo> permissions = AppDatabase.getInstance().getDatabase().cdrQueuePermissionDao().getAll();
        if (CollectionUtils.isNotEmpty(permissions)) {
            for (CdrQueuePermissionVo vo : permissions) {
                queuePermissions.put(vo.getKey(), vo.getValue());
            }
        }

        return queuePermissions;
    }

    public void setSyncResult(int result) {
        syncResult = result;
    }

    public synchronized void reset() {
        callLogs = new ArrayList<>();
        extensionNumbers.clear();
        syncResult = -1;
        getCallLogs();
    }

    /**
     * Passes the native counter a comma-joined list of queues whose rule is not 1. For example,
     * {q1:0, q2:1, q3:2} yields q1 and q3 joined by a comma. With no rules it passes an empty
     * string.
     */
    public int getMissedCdrCount() {
        if (CollectionUtils.isMapNotEmpty(getQueuePermissions())) {
            StringBuilder sb = new StringBuilder();
            Integer type;
            for (String queue : queuePermissions.keySet()) {
                type = queuePermissions.get(queue);
                if (type != null && type != 1) {
                    sb.append(queue).append(",");
                }
            }
            // Drops the trailing comma left by the loop.
            if (sb.length() > 0) {
                sb.replace(sb.length() - 1, sb.length(), "");
            }
            return AppSdk.getMissCallCdrCount(sb.toString());
        }
        return AppSdk.getMissCallCdrCount("");
    }

    /**
     * Marks every record read only when at least one missed call is counted, and returns whether
     * it did so.
     */
    public boolean readAllMissedCdr() {
        if (getMissedCdrCount() > 0) {
            AppSdk.readAllCdr();
            return true;
        }
        return false;
    }

    /**
     * Clears the native store first, then the in-memory state.
     */
    public void clearCallLogCache() {
        AppSdk.clearCdr();
        clearAll();
    }

    public boolean isCallLogEmpty() {
        ArrayList<CallLogModel> callLogs = getCallLogs();
        if (callLogs == null || callLogs.size() == 0)
            return true;
        return false;
    }

    /**
     * Posts the current sync status whether or not anything was marked read.
     */
    public void resetNewCallLogCount() {
        if (readAllMissedCdr()) {
            Logger.info("resetNewCallLogNum");
        }
        EventBus.getDefault().post(new CallLogChangeEvent(CallLogManager.getInstance().getSyncResult()));
    }

    /**
     * Skipped on API 16 and later. In private-cloud-only mode on a supported server, only
     * "callout" records are stored. Returns the first record parsed from the native reply, or
     * null; the cached list is not touched here.
     */
    public CdrModel insertCdr(String callerId, String callee, String startTime, String answerTime, String direction,
                              String status, String linkedId, String userField, String conference) {
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            Logger.info("online cdr,not insertCdr");
            return null;
        }

        // In this mode only outgoing calls are inserted
        if (RegionBrandInfo.isPrivateCloudOnly() && LoginManager.getInstance().isSupportedServer() &&
                !Objects.equals(direction, "callout")) {
            return null;
        }

        String result = AppSdk.insertCdr(callerId, callee, startTime, answerTime, direction, status, linkedId, userField, conference);
        List<CdrModel> list = null;
        if (!TextUtils.isEmpty(result)) {
            Logger.info("insertCdr:%s", result);
            list = JSON.parseObject(result).getJSONArray("data").toJavaList(CdrModel.class);
        }
        if (CollectionUtils.isNotEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Skipped on API 16 and later, and when there is no record or no current extension. A hidden
     * record is never added. Otherwise it removes any entry with the same id, appends the new one,
     * re-sorts and notifies.
     */
    public void insertOrReplaceCdr(CdrModel cdrModel) {
        if (LoginManager.getInstance().isApiVersion16OrLater()) {
            Logger.info("online cdr,not insertOrReplaceCdr");
            return;
        }
        ExtensionModel ext = ExtensionManager.getInstance().getCurrentExtension();
        if (cdrModel == null || ext == null) return;
        CallLogModel log = buildCallLog(cdrModel);
        if (log == null) return;
        Logger.info("insertOrReplaceCdr:" + log);
        if (CollectionUtils.isNotEmpty(callLogs)) {
            for (ListIterator<CallLogModel> iterator = callLogs.listIterator(); iterator.hasNext(); ) {
                CallLogModel cur = iterator.next();
                if (cur.getId() == log.getId()) {
                    iterator.remove();
                    break;
                }
            }
        } else {
            // When the cache is empty, a fresh list is used and the extension numbers are cleared
            // before the single record is added.
            callLogs = new ArrayList<>();
            extensionNumbers.clear();
        }
        callLogs.add(log);
        Collections.sort(callLogs);
        notifyCallLogsUpdated();
    }

}
