/*
 * Keeps a paged, in-memory copy of the server's call detail records for one selected filter type,
 * and tells listeners through EventBus whenever that copy changes. The public async methods wrap
 * private workers in FutureTasks and submit them to the task pool. The loading workers call
 * loadCdrByType, which requests the next page of 15 through requestCdrPage, appends it to
 * cacheList, attaches a contact to each record and posts a CdrOnlineChangeEvent carrying the sync
 * state. Type 0 merges the personal and queue feeds in fetchNextPage and buffers leftovers between
 * calls, while types 1 to 5 each page a single feed. Server push handlers edit the cache in place,
 * unread counters are kept apart from the cache, and getAllCache turns the cache into list items
 * through toSortModel.
 */
package calllog.online;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.calllog.online.process.ProcessUpdateVO;
import com.jaltalin.linkus.business.calllog.online.vo.CdrDeleteAllVo;
import com.jaltalin.linkus.business.calllog.online.vo.CdrDeleteVo;
import com.jaltalin.linkus.business.calllog.online.vo.CdrOnlineResultVo;
import com.jaltalin.linkus.business.calllog.online.vo.CdrOnlineVo;
import com.jaltalin.linkus.business.calllog.online.vo.CdrResponseVo;
import com.jaltalin.linkus.business.calllog.online.vo.UnReadCdrVo;
import com.jaltalin.linkus.business.calllog.online.vo.UnReadCountVo;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.business.matchnumber.RemoteMatchVo;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.vo.ResponseVo;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.widget.popup.group.GroupItem;

import app.call.LoginManager;
import app.call.MobileContactManager;
import app.call.SdkHolder;

import app.callnumber.CallNumberHelper;

import app.extension.sync.ExtensionManager;
import app.extension.sync.ExtensionStatusManager;

import app.manager.ErrorReporter;

import app.task.TaskPoolManager;

import agent.api.AgentQueueManager;

import generalconfig.GeneralConfigManager;

import settings.SettingsManager;

import event.CdrOnlineChangeEvent;
import event.CdrProcessEvent;

import log.Logger;

import permission.PermissionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CdrOnlineManager {
    //个人来电总页表
    private final List<CdrOnlineVo> personalList = new ArrayList<>();
    /**
     * Next page to request from the personal feed. It starts at 1 and clearCache resets it to 1.
     * Types 1 and 2 share it with the personal half of type 0.
     */
    private int personalPage = 1;
    /**
     * Set once the server reports that the personal feed has no more pages. isLastPage reads it
     * for types 0, 1 and 2.
     */
    private boolean personalEnd = false;
    //队列来电总页表
    private final List<CdrOnlineVo> queueList = new ArrayList<>();
    /**
     * Queue counterpart of personalPage, used by types 3, 4 and 5 and by the queue half of type 0.
     */
    private int queuePage = 1;
    /**
     * Queue counterpart of personalEnd. isLastPage reads it for types 0, 3, 4 and 5.
     */
    private boolean queueEnd = false;
    //缓存列表
    private final List<CdrOnlineVo> cacheList = new ArrayList<>();
    //-1时按配置取默认类型
    private int cdrType = -1;
    //同步状态0成功,-1正在同步,1同步出错
    private final AtomicInteger syncState = new AtomicInteger(-2);

    //个人来电未读数量
    private int personalUnread = 0;
    //队列来电未读数量
    private int queueUnread = 0;

    //分机号码列表
    private final Set<String> extensionNumbers = new HashSet<>();

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed manager.
     */
    private static volatile CdrOnlineManager instance;

    public static CdrOnlineManager getInstance() {
        if (instance == null) {
            synchronized (CdrOnlineManager.class) {
                if (instance == null) {
                    instance = new CdrOnlineManager();
                }
            }
        }

        return instance;
    }

    /**
     * The caller gets no return value here. The outcome arrives only as a CdrOnlineChangeEvent
     * posted by loadCdrByType or notifyCacheUpdated.
     */
    public synchronized void syncFromServerAsync() {
        FutureTask<?> future = new FutureTask<>(this::syncCdrFromServer);
        TaskPoolManager.getInstance().submitDataSync(future);
    }

    public void setCdrType(int cdrType) {
        // cacheList holds records of a single type, so a change of type drops the cached pages and
        // the paging counters. Setting the same type keeps them. The comparison uses the raw
        // field, so moving from the unresolved -1 to any type also clears.
        if (this.cdrType != cdrType) {
            clearCache();
        }

        this.cdrType = cdrType;
    }

    /**
     * 同步在线通话记录
     */
    private Void syncCdrFromServer() throws Exception {
        // Exceptions are reported and swallowed, so the FutureTask never completes exceptionally.
        try {
            int state = getSyncState();
            // Parsed as (state 0 and cache not empty) or last page. Either way there is nothing to
            // fetch, so the existing cache is only re-announced, which also sets the state to 0.
            if (state == 0 && CollectionUtils.isNotEmpty(cacheList) || isLastPage()) {
                notifyCacheUpdated();
                return null;
            }

            long startTimeMillis = System.currentTimeMillis();

            //等待网络连接100ms * 30 = 3000ms = 3s
            int count = 0;
            // Polls both connectivity checks up to 30 times, 100 ms apart, or about 3 s in total.
            // After that it goes on regardless and leaves the outcome to the request itself.
            while (!NetworkUtils2.isNetworkConnected(App.getInstance().getAppContext()) || !NetworkUtils.isNetworkAvailable()) {
                if (count >= 30) {
                    break;
                }
                count++;
                Thread.sleep(100);
                Logger.debug("syncCdrFromServer count=%d", count);
            }

            // -2 is the starting state, and also the state after resetAndReload or resetUnread.
            // Only in that state is the cache wiped before loading, so a retry after a failed load
            // (state 1) keeps the pages already loaded.
            if (getSyncState() == -2) {
                clearCache();
            }

            // The result is ignored here because loadCdrByType has already posted the success or
            // failure event.
            loadCdrByType();

            Logger.info("syncCdrFromServer在线获取cdr耗时:%d (ms)", System.currentTimeMillis() - startTimeMillis);
        } catch (Exception e) {
            ErrorReporter.report(e, "syncCdrFromServer");
        } finally {
            // Sits in finally so the pool's task bookkeeping runs even after an exception or the
            // early return above.
            TaskPoolManager.getInstance().removeDataSyncTask();
        }

        return null;
    }

    /**
     * 获取全部类型的页面
     */
    private synchronized CdrOnlineResultVo fetchNextPage() {
        // Builds one 15-record page of the combined view. A feed is refetched only while its
        // buffer holds fewer than 15 records and the feed is still open, so each buffer has enough
        // records to compete for the next 15 slots. code stays 0 on the paths that build a page.
        int code = 0;

        boolean pagePersonalListComplete = personalEnd || CollectionUtils.isNotEmpty(personalList) && personalList.size() >= 15;
        boolean pageQueueListComplete = queueEnd || CollectionUtils.isNotEmpty(queueList) && queueList.size() >= 15;
        // type is 0 when the personal buffer needs another page and 1 when it can be left as it
        // is.
        int type = pagePersonalListComplete ? 1 : 0;

        List<CdrOnlineVo> mixList = new ArrayList<>();

        if (type == 0) {
            //SEARCH TYPE:个人记录
            CdrOnlineResultVo resultVo = requestCdrPage(personalPage, "", 1);
            // A failed personal request returns before anything has changed, so the same page is
            // requested again on the next call.
            if (!resultVo.isSuccess()) {
                return resultVo;
            }

            List<CdrOnlineVo> cdrOnlineVoList = resultVo.getCdrOnlineVoList();
            if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
                personalList.addAll(cdrOnlineVoList);

                // The page number advances only when records arrived. An empty response is already
                // flagged as the end by requestCdrPage.
                personalPage += 1;
            }

            if (resultVo.isEnd()) {
                personalEnd = true;
            }
        }

        //SEARCH TYPE:队列记录
        if (!queueEnd && (!pageQueueListComplete)) {
            CdrOnlineResultVo resultVo = requestCdrPage(queuePage, "", 3);
            if (!resultVo.isSuccess()) {
                return resultVo;
            }

            List<CdrOnlineVo> cdrOnlineVoList = resultVo.getCdrOnlineVoList();
            if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
                queueList.addAll(cdrOnlineVoList);

                queuePage += 1;
            }

            if (resultVo.isEnd()) {
                queueEnd = true;
            }
        }

        // The merged list holds every buffered record from both feeds, including leftovers from
        // earlier calls.
        mixList.addAll(personalList);
        mixList.addAll(queueList);

        //合并后排序
        Collections.sort(mixList);

        //判断合并数据是都读取完毕;若已经读取完毕,则将个人/队列全部放入缓存列表
        if (personalEnd && queueEnd) {
            //将个人/队列悬空列表清空
            personalList.clear();
            queueList.clear();

            //加入缓存
            cacheList.addAll(mixList);

            return new CdrOnlineResultVo(code, mixList, true);
        }

        //在合并列表中获取一页数据
        if (mixList.size() >= 15) {
            // subList is a view over the merged list. Example: with 15 personal and 15 queue
            // records buffered, the first 15 might be 6 personal and 9 queue.
            mixList = mixList.subList(0, 15);
        }

        //分别将个人和队列最新满足一页数据进行处理到缓存列表
        List<CdrOnlineVo> selectedPersonalList = new ArrayList<>();
        List<CdrOnlineVo> selectedQueueList = new ArrayList<>();
        // Splits the page by isQueue so that each emitted record can be removed from its own
        // buffer. In the example, 9 personal and 6 queue records remain. On the next call both
        // buffers are under 15, so both feeds are refetched.
        for (CdrOnlineVo cdrOnlineVo : mixList) {
            if (cdrOnlineVo.isQueue()) {
                selectedQueueList.add(cdrOnlineVo);
            } else {
                selectedPersonalList.add(cdrOnlineVo);
            }
        }

        if (CollectionUtils.isNotEmpty(selectedPersonalList)) {
            for (CdrOnlineVo selectedPersonal : selectedPersonalList) {
                // List.remove takes out the first element equal to the selected one, so leftovers
                // keep their sorted place for the next merge.
                personalList.remove(selectedPersonal);
            }
        }

        if (CollectionUtils.isNotEmpty(selectedQueueList)) {
            Logger.debug("selectedQueueList.size()=%d", selectedQueueList.size());
            for (CdrOnlineVo selectedQueue : selectedQueueList) {
                queueList.remove(selectedQueue);
            }
        }

        //加入缓存
        cacheList.addAll(mixList);

        return new CdrOnlineResultVo(code, mixList, false);
    }

    /**
     * Loads the next page for the current type, appends it to cacheList and announces the result.
     * It is called from syncCdrFromServer and loadMoreData. Being synchronized with fetchNextPage
     * and clearCache, a clear cannot interleave with a page being appended.
     */
    private synchronized CdrOnlineResultVo loadCdrByType() {
        CdrOnlineResultVo resultVo = new CdrOnlineResultVo();

        Logger.debug("getOnlineCdrByType selectCdrType=%d", getCdrType());

        // A load already in progress returns code -1 without posting any event or changing the
        // state.
        if (getSyncState() == -1) {
            Logger.debug("getOnlineCdrByType 正在同步中...");
            resultVo.setCode(-1);
            return resultVo;
        }

        //是否已经是最后一页
        if (isLastPage()) {
            Logger.debug("getOnlineCdrByType 已经是最后一页...");
            resultVo.setCode(0);
            return resultVo;
        }
        // From here the state stays -1 until notifyCacheUpdated or notifyCacheFailed sets it to 0
        // or 1.
        setSyncState(-1);


        int type = getCdrType();
        // Type mapping: 0 combined, 1 personal all, 2 personal missed, 3 queue all, 4 queue
        // missed, 5 queue answered. getCdrType has already replaced an unset -1 with 0 or 1.
        switch (type) {
            case 0:
                resultVo = fetchNextPage();
                break;
            case 1:
                //SEARCH TYPE:全部记录
                resultVo = requestCdrPage(personalPage, "", 1);
                if (resultVo.isSuccess()) {
                    // Unlike fetchNextPage, these branches copy the end flag straight from the
                    // response and advance the page only while more pages remain.
                    personalEnd = resultVo.isEnd();

                    List<CdrOnlineVo> cdrOnlineVoList = resultVo.getCdrOnlineVoList();
                    if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
                        cacheList.addAll(cdrOnlineVoList);
                    }

                    if (!personalEnd) {
                        personalPage += 1;
                    }
                }
                break;
            case 2:
                //SEARCH TYPE:未接来电
                resultVo = requestCdrPage(personalPage, "", 2);
                if (resultVo.isSuccess()) {
                    personalEnd = resultVo.isEnd();

                    List<CdrOnlineVo> cdrOnlineVoList = resultVo.getCdrOnlineVoList();
                    if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
                        cacheList.addAll(cdrOnlineVoList);
                    }

                    if (!personalEnd) {
                        personalPage += 1;
                    }
                }
                break;
            case 3:
                //SEARCH TYPE:全部记录
                resultVo = requestCdrPage(queuePage, "", 3);
                if (resultVo.isSuccess()) {
                    queueEnd = resultVo.isEnd();

                    List<CdrOnlineVo> cdrOnlineVoList = resultVo.getCdrOnlineVoList();
                    if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
                        cacheList.addAll(cdrOnlineVoList);
                    }

                    if (!queueEnd) {
                        queuePage += 1;
                    }
                }
                break;
            case 4:
                //SEARCH TYPE:未接来电
                resultVo = requestCdrPage(queuePage, "", 4);
                if (resultVo.isSuccess()) {
                    queueEnd = resultVo.isEnd();

                    List<CdrOnlineVo> cdrOnlineVoList = resultVo.getCdrOnlineVoList();
                    if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
                        cacheList.addAll(cdrOnlineVoList);
                    }

                    if (!queueEnd) {
                        queuePage += 1;
                    }
                }
                break;
            case 5:
                //SEARCH TYPE:已接来电
                resultVo = requestCdrPage(queuePage, "", 5);
                if (resultVo.isSuccess()) {
                    queueEnd = resultVo.isEnd();

                    List<CdrOnlineVo> cdrOnlineVoList = resultVo.getCdrOnlineVoList();
                    if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
                        cacheList.addAll(cdrOnlineVoList);
                    }

                    if (!queueEnd) {
                        queuePage += 1;
                    }
                }
                break;
            default:
                // Only a type outside 0 to 5, set through setCdrType, reaches this branch. It
                // counts as a failure and leads to state 1.
                resultVo.setCode(-1);
                break;
        }

        if (resultVo.isSuccess()) {
            // The list holds the same objects just added to cacheList, so the cached entries
            // receive the attached contacts. In type 0 this list is the emitted page.
            attachContacts(resultVo.getCdrOnlineVoList());

            notifyCacheUpdated();
        } else {
            notifyCacheFailed();
        }

        return resultVo;
    }

    /**
     * Sends one blocking cdr/searchpersonal request for a 15-record page, newest first. searchType
     * selects search_type and status: 1 and 3 send status 0, 2 and 4 send status 2, and 5 sends
     * status 1. An empty number leaves out the number filter.
     */
    private CdrOnlineResultVo requestCdrPage(int page, String number, int searchType) {
        JSONObject param = new JSONObject();
        param.put("sort_by", "time");//排序类型
        param.put("order_by", "desc");//排序方式
        param.put("page_size", 15);//每页显示多少条记录
        param.put("page", page);//页号
        if (!TextUtils.isEmpty(number)) {
            param.put("number", number);//可选,按号码查找
        }

        ResultModel resultModel = null;
        switch (searchType) {
            case 1://个人来电
            {
                param.put("status", 0);
                param.put("search_type", "personal");
                resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/searchpersonal", param);
            }
            break;
            case 2://个人未接来电
            {
                param.put("status", 2);
                param.put("search_type", "personal");
                resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/searchpersonal", param);
            }
            break;
            case 3://队列来电
            {
                param.put("status", 0);
                param.put("search_type", "queue");
                resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/searchpersonal", param);
            }
            break;
            case 4://队列未接来电
            {
                param.put("status", 2);
                param.put("search_type", "queue");
                resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/searchpersonal", param);
            }
            break;
            case 5://队列已接来电
            {
                param.put("status", 1);
                param.put("search_type", "queue");
                resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/searchpersonal", param);
            }
            break;
            // An unknown searchType sends nothing. resultModel stays null and the code becomes -1.
            default:
                break;
        }

        final CdrOnlineResultVo cdrOnlineResultVo = new CdrOnlineResultVo();
        if (resultModel != null) {
            if (resultModel.isSuccess()) {
                CdrResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), CdrResponseVo.class);
                if (responseVo.getErrcode() == 0) {
                    // The page counts as the end when the total is 0, the list is empty, or the
                    // records counted so far reach the total. Example: total 32 on page 3 with 2
                    // records gives 2*15+2 = 32, so it is the end. Page 2 with 15 records gives
                    // 30, so it is not.
                    if (responseVo.getTotal_number() == 0 ||
                            !CollectionUtils.isNotEmpty(responseVo.getPersonal_cdr_list())
                            || responseVo.getTotal_number() == (page - 1) * 15 + responseVo.getPersonal_cdr_list().size()) {
                        cdrOnlineResultVo.setEnd(true);
                    }

                    // The list is stored on the final page too, so the last records are still
                    // delivered.
                    cdrOnlineResultVo.setCdrOnlineVoList(responseVo.getPersonal_cdr_list());
                } else {
                    // A server-side errcode becomes the result code. A transport failure passes on
                    // the ResultModel code instead.
                    cdrOnlineResultVo.setCode(responseVo.getErrcode());
                }
            } else {
                cdrOnlineResultVo.setCode(resultModel.getCode());
            }
        }

        if (resultModel == null) {
            cdrOnlineResultVo.setCode(-1);
        }

        return cdrOnlineResultVo;
    }

    /**
     * The encryption flag is read for every record. When it is enabled, the lookup goes through
     * CallNumberHelper together with the record's contact name. Otherwise findContact runs without
     * asking the server.
     */
    private void attachContacts(List<CdrOnlineVo> cdrOnlineVoList) {
        if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
            for (CdrOnlineVo cdrOnlineVo : cdrOnlineVoList) {
                if (CallNumberHelper.getInstance().isEncryptionEnabled()) {
                    Object contact = CallNumberHelper.getInstance().findContact(cdrOnlineVo.getNumber(), cdrOnlineVo.getContact_name(), "");
                    cdrOnlineVo.setObject(contact);
                } else {
                    Object contact = findContact(cdrOnlineVo.getNumber(), false);
                    cdrOnlineVo.setObject(contact);
                }
            }
        }
    }

    private void notifyCacheUpdated() {
        // The state is set before posting, so subscribers that call getSyncState see 0.
        setSyncState(0);

        EventBus.getDefault().post(new CdrOnlineChangeEvent(0));
    }

    private void notifyCacheFailed() {
        // Sets state 1. getAllCache still returns cached data in this state, and syncCdrFromServer
        // retries without wiping the cache.
        setSyncState(1);

        EventBus.getDefault().post(new CdrOnlineChangeEvent(1));
    }

    private boolean supportsQueueCdr() {
        // On API 17 or later the answer comes from general config, which loadUnreadCounts fills
        // in. Otherwise it depends on whether the queue agent is shown. getCdrType, getFilterItems
        // and getTitleResId all depend on it.
        return LoginManager.getInstance().isApiVersion17OrLater()
                ? GeneralConfigManager.getInstance().getHasQueueCallLog() : AgentQueueManager.getInstance().isQueueAgentShown();
    }

    private void addExtensionNumber(String number) {
        extensionNumbers.add(number);
    }

    /**
     * Resolves a number in a fixed priority order: phone book, own extension, extension directory,
     * contact search, and finally a new ExternalModel. It returns null only for an empty number.
     * requestServer is passed on only to the contact search.
     */
    private Object findContact(String number, boolean requestServer) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        List<MobileContactModel> mobileContactModels = MobileContactManager.getInstance().getContacts();
        if (CollectionUtils.isNotEmpty(mobileContactModels)) {
            //优先进行电话本搜索
            for (int i = 0, j = mobileContactModels.size(); i < j; i++) {
                MobileContactModel mobileContactModel = mobileContactModels.get(i);
                if (mobileContactModel != null && mobileContactModel.containsNumber(number)) {
                    return mobileContactModel;
                }
            }
        }

        // A match against the user's own number returns the local extension without looking up its
        // status.
        if (Objects.equals(number, ExtensionManager.getInstance().getMyNumber())) {
            //号码归属为本地话机
            return ExtensionManager.getInstance().getMyExtension();
        }

        //唯一分机搜索
        ExtensionModel extensionModel = ExtensionManager.getInstance().getExtensionByNumber(number);
        // A directory hit is also recorded in extensionNumbers, and its status is refreshed
        // through fillExtensionStatus.
        if (extensionModel != null && extensionModel.containsNumber(number)) {
            extensionModel.setCallerIdMatch(false);
            fillExtensionStatus(extensionModel);
            return extensionModel;
        }


        //搜索联系人,必要时将*转为[*]
        if (SettingsManager.getInstance().isContactSearchEnabled()) {
            String searchNumber = number;
            // Brackets each '*' when multi-call is not supported, so "*12" is searched as "[*]12".
            if (number.contains("*") && !LoginManager.getInstance().isMultiCallSupported()) {
                searchNumber = number.replace("*", "[*]");
            }
            Logger.debug("ContactsManager searchNumber:%s, isRealtime:%b", searchNumber, requestServer);

            ContactsModel paramContactsModel = SettingsManager.getInstance().searchByNumber(searchNumber, requestServer);
            if (paramContactsModel != null) {
                return paramContactsModel;
            }
        }

        //返回未知号码
        ExternalModel externalModel = new ExternalModel(number);
        return externalModel;
    }

    /**
     * Unlike syncCdrFromServer, this skips the cache check, the network wait and the -2 reset.
     * loadCdrByType itself refuses to load while syncing or after the last page.
     */
    private Void loadMoreData() throws Exception {
        try {
            long startTimeMillis = System.currentTimeMillis();

            loadCdrByType();

            Logger.info("loadMoreData在线获取cdr耗时:%d (ms)", System.currentTimeMillis() - startTimeMillis);
        } catch (Exception e) {
            ErrorReporter.report(e, "lordMoreData");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }

        return null;
    }

    /**
     * Same submission path as syncFromServerAsync. The outcome arrives only as an event.
     */
    public synchronized void loadMoreAsync() {
        FutureTask<?> future = new FutureTask<>(this::loadMoreData);
        TaskPoolManager.getInstance().submitDataSync(future);
    }

    /**
     * Blocking. On errcode 0 it writes processResult onto every cached record with this id and
     * returns true. Any other outcome leaves the cache unchanged and returns false. No event is
     * posted here.
     */
    public boolean processCdr(int id, String processResult) {
        JSONObject param = new JSONObject();
        param.put("cdr_id", id);
        param.put("process_result", processResult);

        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/processmisscall", param);
        boolean result = false;
        if (resultModel != null) {
            if (resultModel.isSuccess()) {
                ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
                if (responseVo.getErrcode() == 0) {
                    if (CollectionUtils.isNotEmpty(cacheList)) {
                        //查找相同ID的对象
                        for (CdrOnlineVo cdrOnlineVo : cacheList) {
                            if (cdrOnlineVo.getId() == id) {
                                //更新处理结果
                                cdrOnlineVo.setProcess_result(processResult);
                            }
                        }
                    }

                    Logger.debug("队列处理成功!");

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Resets both feeds to page 1 and open, and empties the buffers, the cache and the extension
     * numbers. cdrType, the sync state and the unread counters are left alone.
     */
    public synchronized void clearCache() {
        personalList.clear();
        personalPage = 1;
        personalEnd = false;

        queueList.clear();
        queuePage = 1;
        queueEnd = false;

        //清空缓存
        cacheList.clear();

        extensionNumbers.clear();
    }

    /**
     * Clears the type so that getCdrType resolves it again, and sets state -2 so that the sync
     * started below begins from an empty cache.
     */
    public void resetAndReload() {
        clearCache();

        cdrType = -1;
        setSyncState(-2);

        syncFromServerAsync();
    }

    /**
     * Sends one mark request per feed that has unread calls. The same param object is reused, so
     * the second request carries "queue". The responses are ignored and the local counters are not
     * changed here; onUnreadCount and loadUnreadCounts update them.
     */
    private Void markAllRead() throws Exception {
        try {
            //有未读时进行操作
            if (getUnreadTotal() > 0) {
                JSONObject param = new JSONObject();
                if (personalUnread > 0) {
                    param.put("mark_type", "personal");
                    SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/markpersonalmisscallasread", param);
                }

                if (queueUnread > 0) {
                    param.put("mark_type", "queue");
                    SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/markpersonalmisscallasread", param);
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "readAllCdr");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }

        return null;
    }

    /**
     * 全部标识为已读
     */
    public void markAllReadAsync() {
        // Runs markAllRead on the data-sync pool. The caller gets no result, and neither the
        // counters nor the cache change here.
        FutureTask<?> future = new FutureTask<>(this::markAllRead);

        TaskPoolManager.getInstance().submitDataSync(future);
    }

    private Void refreshAllCache() throws Exception {
        try {
            // Contacts are attached again to every cached record before the cache is announced. An
            // empty cache posts nothing.
            if (CollectionUtils.isNotEmpty(cacheList)) {

                //补充Mobile对象
                attachContacts(cacheList);

                notifyCacheUpdated();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "refreshAllCache");
        } finally {
            TaskPoolManager.getInstance().removeDataSyncTask();
        }

        return null;
    }

    /**
     * 刷新缓存中的所有对象
     */
    public void refreshAllCacheAsync() {
        // Same pool path as the other async methods. Only a non-empty cache leads to an event.
        FutureTask<?> future = new FutureTask<>(this::refreshAllCache);

        TaskPoolManager.getInstance().submitDataSync(future);
    }

    /**
     * Same reset as resetAndReload, plus zeroed counters, but no sync is started. The next
     * syncFromServerAsync sees state -2 and reloads from scratch.
     */
    public void resetUnread() {
        clearCache();

        cdrType = -1;
        setSyncState(-2);

        personalUnread = 0;
        queueUnread = 0;
    }

    /**
     * Blocking lookup of page 1 of both feeds, filtered by number. It merges, sorts, keeps up to
     * 15 records, resolves each contact and converts them to list items. cacheList is not touched,
     * and the total is always 1.
     */
    public SearchResult search(String number) {
        SearchResult result = new SearchResult(null, 0, 0);
        result.setTotal(1);

        List<CdrOnlineVo> cdrOnlineVoList = new ArrayList<>();

        CdrOnlineResultVo resultVo = requestCdrPage(1, number, 1);
        if (resultVo.isSuccess()) {
            //来电列表
            List<CdrOnlineVo> personalCdrOnlineVoList = resultVo.getCdrOnlineVoList();
            if (CollectionUtils.isNotEmpty(personalCdrOnlineVoList)) {
                cdrOnlineVoList.addAll(personalCdrOnlineVoList);
            }

            //队列列表
            CdrOnlineResultVo queueResultVo = requestCdrPage(1, number, 3);
            if (queueResultVo.isSuccess()) {
                List<CdrOnlineVo> queueCdrOnlineVoList = queueResultVo.getCdrOnlineVoList();
                if (CollectionUtils.isNotEmpty(queueCdrOnlineVoList)) {
                    cdrOnlineVoList.addAll(queueCdrOnlineVoList);
                }
            } else {
                // A failed queue request drops any personal results. Its code goes to setEnd and
                // no items are set.
                result.setEnd(queueResultVo.getCode());
                return result;
            }

            if (CollectionUtils.isNotEmpty(cdrOnlineVoList)) {
                List<AlphaListItem> sortModelList = new ArrayList<>();

                Collections.sort(cdrOnlineVoList);

                // Caps the result at one page. For example, 8 personal and 12 queue matches give
                // 20, of which the first 15 are kept.
                int maxCount = Math.min(cdrOnlineVoList.size(), 15);

                //取前一页
                List<CdrOnlineVo> subCdrOnlineVoList = cdrOnlineVoList.subList(0, maxCount);
                for (CdrOnlineVo cdrOnlineVo : subCdrOnlineVoList) {
                    //补充Mobile对象
                    Object findMobile = findContact(cdrOnlineVo.getNumber(), false);

                    cdrOnlineVo.setObject(findMobile);

                    sortModelList.add(toSortModel(cdrOnlineVo));
                }

                result.setItems(sortModelList);
            }

            return result;
        } else {
            result.setEnd(resultVo.getCode());
            return result;
        }
    }

    /**
     * Builds a list item of item type 19 from the contact attached to the record. The attached
     * contact is used only when one of its numbers equals the record's number. Otherwise it falls
     * through to the unknown-number item at the end.
     */
    public AlphaListItem toSortModel(CdrOnlineVo cdrOnlineVo) {
        String cdrNumber = cdrOnlineVo.getNumber();

        //转化为侧滑列表类型
        AlphaListItem sortModel = new AlphaListItem();
        // fillExtensionStatus runs before any matching. A match on the extension number gives
        // number type 1000, and a match on the mobile number gives 1001.
        if (cdrOnlineVo.getObject() instanceof ExtensionModel) {
            ExtensionModel extensionModel = (ExtensionModel) cdrOnlineVo.getObject();
            //填充状态
            fillExtensionStatus(extensionModel);
            //匹配分机唯一号码
            if (Objects.equals(extensionModel.getExtension(), cdrNumber)) {
                sortModel.setName(extensionModel.getName());//名字
                sortModel.setSortLetters(extensionModel.getSortLetters());//拼音
                sortModel.setNumber(extensionModel.getExtension());//号码
                sortModel.setNumberType(1000);
                sortModel.setItemType(19);//通话记录类型
                sortModel.setData(cdrOnlineVo);

                return sortModel;
            }
            //匹配分机Mobile号码
            if (Objects.equals(extensionModel.getMobile(), cdrNumber)) {
                sortModel.setName(extensionModel.getName());//名字
                sortModel.setSortLetters(extensionModel.getSortLetters());//拼音
                sortModel.setNumber(extensionModel.getMobile());//号码
                sortModel.setNumberType(1001);
                sortModel.setItemType(19);//通话记录类型
                sortModel.setData(cdrOnlineVo);

                return sortModel;
            }
        } else if (cdrOnlineVo.getObject() instanceof MobileContactModel) {
            MobileContactModel mobileContactModel = (MobileContactModel) cdrOnlineVo.getObject();

            //匹配所有号码中的其中一个
            Map<Integer, String> numberArrayMap = mobileContactModel.getNumberArray();
            if (CollectionUtils.isMapNotEmpty(numberArrayMap)) {
                Iterator<Map.Entry<Integer, String>> iterator = numberArrayMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> next = iterator.next();
                    String phoneNumber = next.getValue();
                    int phoneType = next.getKey();

                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(cdrNumber)) {
                        sortModel.setName(mobileContactModel.getName());//名字
                        sortModel.setSortLetters(mobileContactModel.getSortLetters());//拼音
                        sortModel.setNumber(phoneNumber);//号码
                        sortModel.setNumberType(phoneType);//号码类型
                        sortModel.setItemType(19);//通话记录类型
                        sortModel.setData(cdrOnlineVo);

                        return sortModel;
                    }
                }
            }
        } else if (cdrOnlineVo.getObject() instanceof ContactsModel) {
            ContactsModel contactsModel = (ContactsModel) cdrOnlineVo.getObject();
            // The contact is expanded into items. The first item whose number equals the record's
            // number, ignoring case, becomes the result itself.
            List<AlphaListItem> convertSortModelList = SettingsManager.getInstance().toSortModels(contactsModel, false);
            for (AlphaListItem convertSortModel : convertSortModelList) {
                if (convertSortModel.getNumber().equalsIgnoreCase(cdrNumber)) {
                    sortModel = convertSortModel;
                    sortModel.setItemType(19);//通话记录类型
                    sortModel.setData(cdrOnlineVo);
                    return sortModel;
                }
            }
        } else if (cdrOnlineVo.getObject() instanceof RemoteMatchVo) {
            // A remote match is used without a number check. It sets no sort letters and no number
            // type.
            RemoteMatchVo remoteMatchVo = (RemoteMatchVo) cdrOnlineVo.getObject();

            sortModel.setName(remoteMatchVo.getName());
            sortModel.setNumber(remoteMatchVo.getNumber());
            sortModel.setItemType(19);//通话记录类型
            sortModel.setData(cdrOnlineVo);

            return sortModel;
        }

        //未知号码
        sortModel.setSortLetters("#");
        sortModel.setNumberType(-1);
        sortModel.setName(cdrNumber);
        sortModel.setNumber(cdrNumber);
        sortModel.setData(cdrOnlineVo);
        sortModel.setItemType(19);//通话记录类型
        return sortModel;
    }

    /**
     * 从服务器删除所有Cdr数据
     */
    public boolean deleteAllCdr() {
        // Blocking. On success it clears the local cache but neither reloads nor posts an event.
        // onDeleteAllCdr is the path that reloads.
        JSONObject param = new JSONObject();
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/deleteallpersonal", param);
        boolean result = false;
        if (resultModel != null) {
            if (resultModel.isSuccess()) {
                ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);
                if (responseVo.getErrcode() == 0) {
                    result = true;
                    Logger.debug("删除所有CDR成功!");
                    clearCache();
                }
            }
        }

        return result;
    }

    public void onDeleteAllCdr(Object object) {
        // Reacts only to the result "success". After clearCache both feeds are open and the cache
        // is empty, so syncCdrFromServer goes past its early return and loads page 1.
        CdrDeleteAllVo cdrDeleteAllVo = JSON.parseObject(object.toString(), CdrDeleteAllVo.class);
        if (Objects.equals(cdrDeleteAllVo.getResult(), "success")) {
            clearCache();

            syncFromServerAsync();
        }
    }

    public synchronized void onDeleteCdr(Object object) {
        // Matches are collected first and removed after the loop, because removing from an
        // ArrayList during a for-each throws ConcurrentModificationException. An event is posted
        // only when the cache had entries.
        CdrDeleteVo cdrDeleteVo = JSON.parseObject(object.toString(), CdrDeleteVo.class);

        if (CollectionUtils.isNotEmpty(cacheList)) {
            List<CdrOnlineVo> removeList = new ArrayList<>();
            for (CdrOnlineVo cdrOnlineVo : cacheList) {
                if (cdrDeleteVo.getCdr_id_list().contains(cdrOnlineVo.getId())) {
                    removeList.add(cdrOnlineVo);
                    Logger.debug("delete cdr=%s", cdrOnlineVo);
                }
            }

            cacheList.removeAll(removeList);
            Logger.debug("remainList.size()=%d", cacheList.size());
            //通知数据变更
            notifyCacheUpdated();
        }
    }

    public void onProcessUpdate(Object object) {
        // Copies the process result, extension and time onto every cached record with a matching
        // id, and posts one CdrProcessEvent per match. No match posts nothing.
        ProcessUpdateVO processUpdateVO = JSON.parseObject(object.toString(), ProcessUpdateVO.class);
        if (CollectionUtils.isNotEmpty(cacheList)) {
            //查找相同ID的对象
            for (CdrOnlineVo cdrOnlineVo : cacheList) {
                if (cdrOnlineVo.getId() == processUpdateVO.getCdr_id()) {
                    //更新处理信息并通知
                    cdrOnlineVo.setProcess_result(processUpdateVO.getProcess_result());
                    cdrOnlineVo.setProcess_ext(processUpdateVO.getProcess_ext());
                    cdrOnlineVo.setProcess_time(processUpdateVO.getProcess_time());
                    EventBus.getDefault().post(new CdrProcessEvent(processUpdateVO));
                }
            }
        }
    }

    public void onUnreadCount(Object object) {
        UnReadCountVo unReadCountVo = JSON.parseObject(object.toString(), UnReadCountVo.class);
        //总未读数
        int unReadCount = unReadCountVo.getUnread_count();

        if (Objects.equals(unReadCountVo.getCall_log_type(), "personal")) {
            this.personalUnread = unReadCountVo.getType_unread_count();
            // The other feed's count is the total minus the named type's count. Example: total 7
            // with "personal" at 3 gives personal 3 and queue 4.
            this.queueUnread = unReadCount - this.personalUnread;
        } else {
            this.queueUnread = unReadCountVo.getType_unread_count();
            this.personalUnread = unReadCount - this.queueUnread;
        }

        // Re-posts the current state unchanged so that listeners refresh the counts.
        EventBus.getDefault().post(new CdrOnlineChangeEvent(getSyncState()));
    }

    /**
     * 删除指定CDR记录
     */
    public void deleteCdr(int id) {
        // Blocking. The outcome is only logged, and the cache is not changed here.
        JSONObject param = new JSONObject();
        param.put("cdr_id", id);
        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/deletepersonal", param);
        if (resultModel != null) {
            if (resultModel.isSuccess()) {
                ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);

                if (responseVo.getErrcode() == 0) {
                    Logger.debug("删除CDR成功!");
                }
            }
        }
    }

    /**
     * 批量删除指定CDR记录
     */
    public ResponseVo batchDeleteCdr(List<Integer> list) {
        // Returns the parsed server response whenever the transport succeeds, even with a nonzero
        // errcode. Otherwise it returns a new ResponseVo carrying the transport code, or -1 when
        // there is no result.
        JSONObject param = new JSONObject();
        param.put("cdr_id_list", list);

        ResultModel resultModel = SdkHolder.getInstance().getApi().goApiJniOperateBlock("cdr/batchdeletepersonal", param);
        if (resultModel != null) {
            if (resultModel.isSuccess()) {
                ResponseVo responseVo = JSON.parseObject(resultModel.getObject().toString(), ResponseVo.class);

                if (responseVo.getErrcode() == 0) {
                    Logger.debug("批量删除Queue CDR成功!");
                }

                return responseVo;
            }
        }

        ResponseVo responseVo = new ResponseVo();
        responseVo.setErrcode(resultModel != null ? resultModel.getCode() : -1);
        return responseVo;
    }

    /**
     * 获取所有排序数据
     */
    public List<AlphaListItem> getAllCache() {
        // Returns null when the cache is empty or the state is -1 or -2. State 1 still returns
        // what is cached. The emptiness check is repeated under the lock. Each call builds new
        // items, and toSortModel refreshes extension status as it goes.
        if (!CollectionUtils.isNotEmpty(cacheList)) {
            return null;
        }
        synchronized (this) {
            if (CollectionUtils.isNotEmpty(cacheList) && getSyncState() > -1) {
                List<AlphaListItem> sortModelList = new ArrayList<>();
                for (CdrOnlineVo cdrOnlineVo : cacheList) {
                    sortModelList.add(toSortModel(cdrOnlineVo));
                }
                Logger.debug("getAllCache sortModelList.size()=%d", sortModelList.size());
                return sortModelList;
            }
        }

        return null;
    }

    public List<GroupItem> getFilterItems() {
        List<GroupItem> filterItems = new ArrayList<>();

        // Without queue support, only types 1 and 2 are offered.
        boolean queueCdrSupported = supportsQueueCdr();
        if (queueCdrSupported) {
            filterItems.add(new GroupItem(R.string.voicemail_all, 0, getCdrType() == 0));
            filterItems.add(new GroupItem(R.string.cdr_personal_all, 1, getCdrType() == 1));
            filterItems.add(new GroupItem(R.string.cdr_personal_miss, 2, getCdrType() == 2));

            // viewRange 3 adds queue all, missed and incoming. viewRange 2 adds only missed, and
            // viewRange 1 adds only incoming. Any other value adds no queue items.
            int viewRange = GeneralConfigManager.getInstance().getQueueCallLogViewRange();
            if (viewRange == 3) {
                filterItems.add(new GroupItem(R.string.cdr_queue_all, 3, getCdrType() == 3));
            }

            if (viewRange >= 2) {
                filterItems.add(new GroupItem(R.string.cdr_queue_miss, 4, getCdrType() == 4));
            }

            if (viewRange == 1 || viewRange == 3) {
                filterItems.add(new GroupItem(R.string.cdr_queue_incoming, 5, getCdrType() == 5));
            }
        } else {
            filterItems.add(new GroupItem(R.string.voicemail_all, 1, getCdrType() == 1));
            filterItems.add(new GroupItem(R.string.cdr_miss, 2, getCdrType() == 2));
        }

        return filterItems;
    }

    /**
     * Returns the field itself, so callers see later additions and the clear done by clearCache.
     */
    public Set<String> getExtensionNumbers() {
        return extensionNumbers;
    }

    public int getCdrType() {
        //未设置时取默认类型
        if (cdrType == -1) {
            boolean queueCdrSupported = supportsQueueCdr();
            if (queueCdrSupported) {
                cdrType = 0;
            } else {
                cdrType = 1;
            }
        }

        return cdrType;
    }

    public int getTitleResId() {
        int type = getCdrType();
        // Types 1 and 2 get different titles depending on queue support. An unknown type falls
        // back to the voicemail_all string.
        switch (type) {
            case 0:
                return R.string.voicemail_all;
            case 1:
                return supportsQueueCdr() ? R.string.cdr_personal_all : R.string.voicemail_all;
            case 2:
                return supportsQueueCdr() ? R.string.cdr_personal_miss : R.string.cdr_miss;
            case 3:
                return R.string.cdr_queue_all;
            case 4:
                return R.string.cdr_queue_miss;
            case 5:
                return R.string.cdr_queue_incoming;
        }

        return R.string.voicemail_all;
    }

    /**
     * Synchronized on the manager as well. From another thread, it waits until a running
     * synchronized load or clear has finished.
     */
    public synchronized int getSyncState() {
        return syncState.get();
    }

    public synchronized void setSyncState(int syncState) {
        this.syncState.set(syncState);
    }

    public int getUnreadTotal() {
        // The sum of both counters, as last set by loadUnreadCounts, onUnreadCount or resetUnread.
        return this.personalUnread + this.queueUnread;
    }

    public void fillExtensionStatus(ExtensionModel extensionModel) {
        // Records each non-empty extension number in extensionNumbers, then replaces the status
        // with the one built by ExtensionStatusManager.
        if (!TextUtils.isEmpty(extensionModel.getExtension())) {
            addExtensionNumber(extensionModel.getExtension());
        }

        //填充状态
        extensionModel.setStatus(ExtensionStatusManager.getInstance().buildStatusModel(extensionModel).getStatus());
    }

    public boolean isLastPage() {
        int type = getCdrType();
        // Type 0 ends only when both feeds have ended. An unknown type never counts as the end.
        switch (type) {
            case 0:
                return personalEnd && queueEnd;
            case 1:
            case 2:
                return personalEnd;
            case 3:
            case 4:
            case 5:
                return queueEnd;
        }

        return false;
    }

    public void loadUnreadCounts() {
        // Blocking. It is skipped on servers older than API 16 or without permission 1. On errcode
        // 0 it replaces both counters. On API 17 or later it also stores the queue call log
        // settings that supportsQueueCdr reads. Any failure leaves the counters unchanged.
        if (!LoginManager.getInstance().isApiVersion16OrLater() || !PermissionManager.getInstance().hasPermission(1)) {
            Logger.debug("unSupportOnlineCdr or has not cdr menu permission!!!");
            return;
        }

        ResultModel resultModel = SdkHolder.getInstance().getApi().commonJniOperateBlock(26, "");
        if (resultModel != null && resultModel.isSuccess()) {
            UnReadCdrVo unReadCdrVo = JSON.parseObject(resultModel.getObject().toString(), UnReadCdrVo.class);
            if (unReadCdrVo.getErrcode() == 0) {
                personalUnread = unReadCdrVo.getPersonal_unread_miss_call();
                queueUnread = unReadCdrVo.getQueue_unread_miss_call();

                if (LoginManager.getInstance().isApiVersion17OrLater()) {
                    int hasQueueCallLog = unReadCdrVo.getHas_queue_call_log();
                    int queueCallLogViewRange = unReadCdrVo.getQueue_call_log_view_range();
                    GeneralConfigManager.getInstance().setQueueCallLog(hasQueueCallLog, queueCallLogViewRange);
                }
            }
        }
    }
}
