/*
 * Keeps the status and presence of observed extensions current by polling the server, and turns a
 * stored extension into a display model with an icon and a label. Callers register ids through
 * addObservedId, directly or through buildStatusModel. startStatusObserve runs one query right
 * away on the status executor, then polls every 5 seconds on that executor. stopStatusObserve
 * disposes the poll once the start/stop counter falls below 1, and disposing it clears the
 * observed ids. Each query sends the ids, compares the returned status and presence with the
 * database, writes changed rows, refreshes call-log data when a changed extension appears there,
 * and notifies listeners.
 */
package app.extension.sync;

import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.BoundedList;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.LoginManager;
import app.call.SdkHolder;

import app.calllog.CallLogManager;

import app.manager.ErrorReporter;

import app.task.TaskPoolManager;

import calllog.online.CdrOnlineManager;

import io.reactivex.rxjava3.schedulers.Schedulers;

import database.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import log.Logger;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

public class ExtensionStatusManager {
    /**
     * Current 5-second poll. It is replaced on each start and disposed on stop, and disposing it
     * triggers onObserveCancel.
     */
    private Disposable statusSubscription;
    /**
     * Balance of start and stop calls; overlapping starts keep polling alive until each has a
     * matching stop.
     */
    private int startCount;

    /**
     * Ids sent to the server on each query. The field is static, so every caller shares it, and it
     * was created with a bound of 20.
     */
    private static final BoundedList<Integer> observedIds = new BoundedList<>(20);

    private static volatile ExtensionStatusManager instance;

    public static ExtensionStatusManager getInstance() {
        if (instance == null) {
            synchronized (ExtensionStatusManager.class) {
                if (instance == null) {
                    instance = new ExtensionStatusManager();
                }
            }
        }

        return instance;
    }

    /**
     * Loads each returned ext_id from the database, skips ids with no row, and collects rows whose
     * status or presence_status differs. hasWatchedChange is set when a changed extension number
     * is in the call-log extension set, and hasAnyChange on any change. All changed rows are
     * written in one updateExtensions call.
     */
    private StatusResult applyExtStatusList(JSONArray extStatusList) {
        boolean hasWatchedChange = false;
        boolean hasAnyChange = false;

        List<ExtensionModel> extModel = new ArrayList<>();
        for (Object obj : extStatusList) {
            JSONObject item = (JSONObject) obj;
            int extId = item.getIntValue("ext_id");
            int status = item.getIntValue("status");
            String extNum = item.getString("ext_num");
            String presenceId = item.getString("presence_status");

            ExtensionModel extensionModel = AppDatabase.getInstance().getDatabase().getExtensionDao().findByExtId(extId);
            if (extensionModel == null) continue;

            int modelStatus = extensionModel.getStatus();
            String modelPresenceId = extensionModel.getPresenceId();

            Logger.debug("extesion:%s, newStatus:%d, newPresence:%s", extensionModel.toString(), status, presenceId);

            if (modelStatus != status || !Objects.equals(modelPresenceId, presenceId)) {
                extensionModel.setStatus(status);
                extensionModel.setPresenceId(presenceId);
                extModel.add(extensionModel);

                Set<String> extSet;
                if (LoginManager.getInstance().isApiVersion16OrLater()) {
                    extSet = CdrOnlineManager.getInstance().getExtensionNumbers();
                } else {
                    extSet = CallLogManager.getInstance().getExtensionNumbers();
                }

                if (CollectionUtils.isNotEmpty(extSet) && extSet.contains(extNum)) {
                    hasWatchedChange = true;
                }

                hasAnyChange = true;
            }
        }

        if (CollectionUtils.isNotEmpty(extModel)) {
            ExtensionManager.getInstance().updateExtensions(extModel);
        }

        return new StatusResult(hasWatchedChange, hasAnyChange);
    }

    /**
     * The two flags queryExtStatus uses to choose between refreshing call-log data and notifying
     * listeners.
     */
    private static class StatusResult {
        private final boolean hasWatchedChange;
        private final boolean hasAnyChange;

        public StatusResult(boolean hasWatchedChange, boolean hasAnyChange) {
            this.hasWatchedChange = hasWatchedChange;
            this.hasAnyChange = hasAnyChange;
        }
    }

    /**
     * Body of the immediate one-shot task. It queries only when logged in with ids to observe, and
     * reports exceptions instead of throwing them. It removes the status task from the pool in
     * finally on every path. It returns null to satisfy the FutureTask<Void> callable.
     */
    private Void runStatusUpdate() throws Exception {
        try {
            if (LoginManager.getInstance().isLoggedIn() && CollectionUtils.isNotEmpty(observedIds)) {
                queryExtStatus();
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, "updateExtStatus");
        } finally {
            TaskPoolManager.getInstance().removeStatusTask();
        }

        return null;
    }

    /**
     * Runs through doOnDispose whenever the poll is disposed, by stopStatusObserve or by a
     * restart.
     */
    private void onObserveCancel() throws Exception {
        Logger.info("ExtensionStatusManager StatusObserveService 取消任务");
        clearObservedIds();
    }

    /**
     * Runs on each interval tick on the status executor, with the same login and non-empty guard
     * as runStatusUpdate. Exceptions are reported here so they do not leave the subscriber.
     */
    private void onObserveTick(Long count) throws Exception {
        Logger.info("accept 每5秒 进行一次打印... count = " + count);

        if (LoginManager.getInstance().isLoggedIn() && CollectionUtils.isNotEmpty(observedIds)) {
            Logger.info("StatusObserveService accept 每 5 秒进行一次分机状态查询... " + "count = " + count);
            try {
                queryExtStatus();
            } catch (Exception ex) {
                ErrorReporter.report(ex, "updateExtStatus");
            }
        }
    }

    /**
     * Sends observedIds as id_list to SDK operation 16, a blocking call on the executor thread. A
     * failed call, empty result, nonzero errcode, total_number of 0 or less, or empty list ends
     * the query with nothing written.
     */
    private void queryExtStatus() {
        JSONObject body = new JSONObject();
        body.put("id_list", observedIds);

        ResultModel resultModel = SdkHolder.getInstance().getApi().commonJniOperateBlock(16, body.toJSONString());
        if (resultModel == null || resultModel.getCode() != 0) {
            return;
        }

        String result =  resultModel.getObject().toString();
        Logger.info("updateExtStatus:%s", result);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        JSONObject resultJson = JSON.parseObject(result);
        Integer errorCode = resultJson.getInteger("errcode");
        if (errorCode == null || errorCode != 0) {
            return;
        }

        int totalNumber = resultJson.getIntValue("total_number");
        if (!resultJson.containsKey("ext_status_list") || totalNumber <= 0) {
            return;
        }

        JSONArray array = resultJson.getJSONArray("ext_status_list");
        if (!CollectionUtils.isNotEmpty(array)) {
            return;
        }

        StatusResult ret = applyExtStatusList(array);

        // A watched change refreshes the online CDR cache on newer servers, or resets
        // CallLogManager otherwise.
        if (ret.hasWatchedChange) {
            if (LoginManager.getInstance().isApiVersion16OrLater()) {
                CdrOnlineManager.getInstance().refreshAllCacheAsync();
            } else {
                CallLogManager.getInstance().reset();
            }
        }

        if (ret.hasAnyChange) {
            ExtensionManager.getInstance().notifyChanged(4);
        }
    }

    /**
     * Ignores ids of 0 or below; a null id throws on unboxing.
     */
    public void addObservedId(Integer id) {
        if (id > 0) {
            observedIds.add(id);
        }
    }

    public void clearObservedIds() {
        observedIds.clear();
    }

    /**
     * With large extension support on, this also registers the extension's id for polling. Call
     * status 2, 4 or 8 takes priority over presence. Otherwise presence matches either a numeric
     * string or a name, so "2" and "do_not_disturb" both give the DND icon. A presence of "0",
     * "available", null or any unknown value ends with the available icon and label.
     */
    public ExtensionStatusModel buildStatusModel(ExtensionModel extensionModel) {
        ExtensionStatusModel statusModel = new ExtensionStatusModel();
        if (LoginManager.getInstance().isLargeExtSupported()) {
            addObservedId(extensionModel.getExtId());
        }

        statusModel.setStatus(extensionModel.getStatus());
        statusModel.setPresenceId(extensionModel.getPresenceId());

        String presenceStatus = statusModel.getPresenceId();

        String presenceName = null;

        int status = statusModel.getStatus();
        if (status == 2) { //通话中
            statusModel.setPresenceSrc(R.drawable.status_busy);
            presenceName = "[" + App.getInstance().getAppContext().getString(R.string.contacts_busy) + "]";
        } else if (status == 4) { // 离线
            statusModel.setPresenceSrc(R.drawable.status_unreach);
            presenceName = "[" + App.getInstance().getAppContext().getString(R.string.contacts_offline) + "]";
        } else if (status == 8) { //振铃中
            statusModel.setPresenceSrc(R.mipmap.icon_status_ring);
            presenceName = "[" + App.getInstance().getAppContext().getString(R.string.extension_status_ring) + "]";
        } else if (!"0".equals(presenceStatus) && !"available".equals(presenceStatus)) {
            if ("1".equals(presenceStatus) || "away".equals(presenceStatus)) {
                //离开
                statusModel.setPresenceSrc(R.drawable.status_away);
                presenceName = "[" + App.getInstance().getAppContext().getString(R.string.presence_away) + "] ";
            } else if ("2".equals(presenceStatus) || "do_not_disturb".equals(presenceStatus)) {
                //勿扰
                statusModel.setPresenceSrc(R.drawable.status_dnd);
                presenceName = "[" + App.getInstance().getAppContext().getString(R.string.presence_dnd) + "] ";
            } else if ("3".equals(presenceStatus) || "launch".equals(presenceStatus)) {
                //午餐
                statusModel.setPresenceSrc(R.drawable.status_lunch_break);
                presenceName = "[" + App.getInstance().getAppContext().getString(R.string.presence_lunch_break) + "] ";
            } else if ("4".equals(presenceStatus) || "business_trip".equals(presenceStatus)) {
                //出差
                statusModel.setPresenceSrc(R.drawable.status_on_trip);
                presenceName = "[" + App.getInstance().getAppContext().getString(R.string.presence_business_trip) + "] ";
            } else if ("off_work".equals(presenceStatus)) {
                //下班
                statusModel.setPresenceSrc(R.drawable.status_off_work);
                presenceName = "[" + App.getInstance().getAppContext().getString(R.string.settings_presence_off_work) + "]";
            } else {
                statusModel.setPresenceSrc(R.drawable.status_available);
                presenceName = "[" + App.getInstance().getAppContext().getString(R.string.presence_available) + "]";
            }
        } else {
            //在线
            statusModel.setPresenceSrc(R.drawable.status_available);
            presenceName = "[" + App.getInstance().getAppContext().getString(R.string.presence_available) + "] ";
        }

        statusModel.setPresencePrefix(presenceName);

        return statusModel;
    }

    /**
     * Does nothing unless large extension support is on, and the same check guards stop, so the
     * counter stays balanced only while that setting does not change.
     */
    public void startStatusObserve() {
        if (!LoginManager.getInstance().isLargeExtSupported()) {
            return;
        }

        startCount++;
        Logger.debug("ExtensionStatusManager startStatusObserveService startCount=%d", startCount);
        if (startCount < 1) {
            return;
        }

        // Disposing an old poll runs onObserveCancel, which clears observedIds, so ids registered
        // before a restart must be added again.
        if (statusSubscription != null) {
            statusSubscription.dispose();
            statusSubscription = null;
        }

        // Queries at once, because interval's first tick comes only after 5 seconds.
        FutureTask<Void> statusTask = new FutureTask<>(this::runStatusUpdate);
        TaskPoolManager.getInstance().submitStatus(statusTask);

        Logger.debug("ExtensionStatusManager startStatusObserveService 立刻开始观察");
        // The ticks use a scheduler built from the same status executor as the one-shot task.
        statusSubscription = Observable.interval(5, TimeUnit.SECONDS, Schedulers.from(TaskPoolManager.getInstance().getStatusExecutor()))
                .doOnDispose(this::onObserveCancel)
                .subscribe(this::onObserveTick);
    }

    public void stopStatusObserve() {
        if (!LoginManager.getInstance().isLargeExtSupported()) {
            return;
        }

        // After two starts, the first stop leaves the counter at 1 and polling continues; the
        // second brings it to 0 and disposes the poll.
        startCount--;
        Logger.debug("ExtensionStatusManager stopStatusObserveService startCount=%d", startCount);
        if (startCount < 1) {
            if (statusSubscription != null && !statusSubscription.isDisposed()) {
                statusSubscription.dispose();
                statusSubscription = null;
            }
        }
    }
}
