/*
 * Keeps one lazily created executor per task category, together with a list of the FutureTasks
 * submitted to each. Each submit method fetches its executor through the matching getter and swaps
 * in a fresh one if the old one was shut down. It then submits the task and records it. Cancel
 * methods cancel each unfinished recorded task of a category and empty its list, while remove
 * methods drop only the oldest record. Executors and lists are static, so they are shared by all
 * callers of getInstance.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.jaltalin.linkus.libs.utils.CollectionUtils;

import log.Logger;

/**
 * 按任务类型管理单线程 ExecutorService，并记录已提交的任务
 */
public class TaskPoolManager {
    /**
     * Null until the matching getter first runs; a submit method replaces one that has been shut
     * down or terminated.
     */
    private static ExecutorService dataSyncExecutor;
    private static ExecutorService sdkExecutor;
    private static ExecutorService callExecutor;
    private static ExecutorService glideExecutor;
    private static ExecutorService connectExecutor;
    private static ExecutorService filterExecutor;
    private static ExecutorService contactsSearchExecutor;
    private static ExecutorService statusExecutor;

    /**
     * Read once when the class loads, so both sizes below stay fixed for the life of the process.
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();//获取cpu数量
    /**
     * Example: 12 processors give corePoolSize 5 and maxPoolSize 11; any count up to 8 gives 1 and
     * 3.
     */
    private static final int corePoolSize = processorCount > 7 ? (processorCount - 7) : 1;//根据cpu数量获取核心线程数量，最小为1
    private static final int maxPoolSize = corePoolSize * 2 + 1;//最大线程数

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TaskPoolManager instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static TaskPoolManager getInstance() {
        if (instance == null) {
            synchronized (TaskPoolManager.class) {
                if (instance == null) {
                    instance = new TaskPoolManager();
                }
            }
        }
        return instance;
    }


    /**
     * Each list holds a category's tasks in submission order, so index 0 is the oldest record, the
     * one the remove methods drop.
     */
    private static List<FutureTask> dataSyncTasks = new ArrayList<>();
    private static List<FutureTask> sdkTasks = new ArrayList<>();
    private static List<FutureTask> callTasks = new ArrayList<>();
    private static final List<FutureTask> glideTasks = new ArrayList<>();
    private static final List<FutureTask> connectTasks = new ArrayList<>();
    private static List<FutureTask> filterTasks = new ArrayList<>();
    private static final List<FutureTask> contactsSearchTasks = new ArrayList<>();
    private static final List<FutureTask> statusTasks = new ArrayList<>();

    /*======================= get ExecutorService =================*/

    private ExecutorService getGlideExecutor() {
        if (glideExecutor == null) {
            Logger.debug("new glide pool");
            // Core 0, max 1 and a 60 s keep-alive: the single worker starts on demand and ends
            // after 60 idle seconds, and the unbounded queue runs tasks one at a time in
            // submission order.
            glideExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("glideTask"));
        }
        return glideExecutor;
    }


    public ExecutorService getCallExecutor() {
        if (callExecutor == null) {
            Logger.debug("new call pool");
            callExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("callTask"));
        }
        return callExecutor;
    }

    public ExecutorService getConnectExecutor() {
        if (connectExecutor == null) {
            Logger.debug("new connect pool");
            connectExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("connectTask"));
        }
        return connectExecutor;
    }

    public ExecutorService getContactsSearchExecutor() {
        if (contactsSearchExecutor == null) {
            Logger.debug("new connect pool");
            contactsSearchExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("contactsSearchTask"));
        }
        return contactsSearchExecutor;
    }

    public ExecutorService getDataSyncExecutor() {
        if (dataSyncExecutor == null) {
            Logger.debug("new dataSync pool");
            dataSyncExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("dataSyncTask"));
        }
        return dataSyncExecutor;
    }

    public ExecutorService getFilterExecutor() {
        if (filterExecutor == null) {
            Logger.debug("new filter pool");
            // Unlike the other pools, this queue is bounded to 10 entries with fair ordering. With
            // one task running and 10 waiting, the next submit is rejected, and submitFilter
            // catches and logs that rejection without recording the task.
            filterExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(10, true),
                    new CollectionUtils.NamedThreadFactory("filterTask"));
        }
        return filterExecutor;
    }


    public ExecutorService getSdkExecutor() {
        if (sdkExecutor == null) {
            Logger.debug("new sdk pool");
            sdkExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("sdkTask"));
        }
        return sdkExecutor;
    }

    public ExecutorService getStatusExecutor() {
        if (statusExecutor == null) {
            Logger.debug("new status pool");
            statusExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CollectionUtils.NamedThreadFactory("contactsSearchTask"));
        }
        return statusExecutor;
    }

    /*==============  submit task ================*/

    public void submitCall(FutureTask task) {
        // Nulling the field first is what lets the getter build a new executor in place of a
        // shut-down or terminated one.
        callExecutor = getCallExecutor();
        if (callExecutor.isTerminated() || callExecutor.isShutdown()) {
            callExecutor = null;
            callExecutor = getCallExecutor();
        }
        // The task is recorded only after submit succeeds, so a rejected task never enters
        // callTasks and cannot be reached by cancelCallTasks.
        try {
            callExecutor.submit(task);
            addCallTask(task);
        } catch (Exception e) {
            Logger.error("handlerCall Exception:" + e);
        }
    }

    /**
     * Synchronized on the instance, the same lock the add, cancel and remove methods hold, so
     * submitting and recording here cannot interleave with a cancel of connectTasks.
     */
    public synchronized void submitConnect(FutureTask task) {
        connectExecutor = getConnectExecutor();
        if (connectExecutor.isTerminated() || connectExecutor.isShutdown()) {
            connectExecutor = null;
            connectExecutor = getConnectExecutor();
        }
        try {
            connectExecutor.submit(task);
            connectTasks.add(task);
        } catch (Exception e) {
            Logger.error("handlerConnectEvent Exception:" + e);
        }
    }

    public synchronized void submitContactsSearch(FutureTask task) {
        contactsSearchExecutor = getContactsSearchExecutor();
        if (contactsSearchExecutor.isTerminated() || contactsSearchExecutor.isShutdown()) {
            contactsSearchExecutor = null;
            contactsSearchExecutor = getContactsSearchExecutor();
        }
        try {
            contactsSearchExecutor.submit(task);
            contactsSearchTasks.add(task);
        } catch (Exception e) {
            Logger.error("handlerContactsSearchEvent Exception:" + e);
        }
    }

    /**
     * Not synchronized itself; only the recording step goes through the synchronized
     * addDataSyncTask.
     */
    public void submitDataSync(FutureTask task) {
        dataSyncExecutor = getDataSyncExecutor();
        if (dataSyncExecutor.isTerminated() || dataSyncExecutor.isShutdown()) {
            dataSyncExecutor = null;
            dataSyncExecutor = getDataSyncExecutor();
        }
        try {
            dataSyncExecutor.submit(task);
            addDataSyncTask(task);
        } catch (Exception e) {
            Logger.error("handlerDataSync Exception:" + e);
        }
    }

    /**
     * Follows the same steps as submitCall; a rejection from the bounded filter queue ends in the
     * catch and leaves filterTasks unchanged.
     */
    public void submitFilter(FutureTask task) {
        filterExecutor = getFilterExecutor();
        if (filterExecutor.isTerminated() || filterExecutor.isShutdown()) {
            filterExecutor = null;
            filterExecutor = getFilterExecutor();
        }
        try {
            filterExecutor.submit(task);
            addFilterTask(task);
        } catch (Exception e) {
            Logger.error("handlerFilterEvent Exception:" + e);
        }
    }

    public synchronized void submitGlide(FutureTask task) {
        glideExecutor = getGlideExecutor();
        if (glideExecutor.isTerminated() || glideExecutor.isShutdown()) {
            glideExecutor = null;
            glideExecutor = getGlideExecutor();
        }
        try {
            glideExecutor.submit(task);
            glideTasks.add(task);
        } catch (Exception e) {
            Logger.error("handlerGlideEvent Exception:" + e);
        }
    }

    public void submitSdk(FutureTask task) {
        sdkExecutor = getSdkExecutor();
        if (sdkExecutor.isTerminated() || sdkExecutor.isShutdown()) {
            sdkExecutor = null;
            sdkExecutor = getSdkExecutor();
        }
        try {
            sdkExecutor.submit(task);
            addSdkTask(task);
        } catch (Exception e) {
            Logger.error("handlerSdkEvent Exception:" + e);
        }
    }

    /**
     * Records into statusTasks under the instance lock; removeStatusTask takes records out one at
     * a time from the front.
     */
    public synchronized void submitStatus(FutureTask task) {
        statusExecutor = getStatusExecutor();
        if (statusExecutor.isTerminated() || statusExecutor.isShutdown()) {
            statusExecutor = null;
            statusExecutor = getStatusExecutor();
        }
        try {
            statusExecutor.submit(task);
            statusTasks.add(task);
        } catch (Exception e) {
            Logger.error("handlerContactsSearchEvent Exception:" + e);
        }
    }



    /**
     * Returns the maximum size computed at class load from the processor count.
     */
    public static int getMaxPoolSize() {
        return maxPoolSize;
    }

    public static int getCorePoolSize() {
        return corePoolSize;
    }

    /**
     * Recreates the list if it is null, then appends; submitCall reaches it only after a
     * successful submit.
     */
    public synchronized void addCallTask(FutureTask futureTask) {
        if (callTasks == null) {
            callTasks = new ArrayList<>();
        }
        callTasks.add(futureTask);
    }


    public synchronized void addDataSyncTask(FutureTask futureTask) {
        if (dataSyncTasks == null) {
            dataSyncTasks = new ArrayList<>();
        }
        dataSyncTasks.add(futureTask);
    }

    public synchronized void addFilterTask(FutureTask futureTask) {
        if (filterTasks == null) {
            filterTasks = new ArrayList<>();
        }
        filterTasks.add(futureTask);
    }


    public synchronized void addSdkTask(FutureTask futureTask) {
        if (sdkTasks == null) {
            sdkTasks = new ArrayList<>();
        }
        sdkTasks.add(futureTask);
    }


    /**
     * Creates four executors up front; the connect, contacts-search, filter and status executors
     * are created on their first submit.
     */
    public void initExecutors() {
        getSdkExecutor();
        getCallExecutor();
        getDataSyncExecutor();
        getGlideExecutor();
    }


    /**
     * Cancels with interruption each recorded task that has neither finished nor been cancelled; a
     * queued task cancelled this way does nothing when its worker reaches it. The list is then
     * cleared, including records of tasks that had already finished.
     */
    public synchronized void cancelCallTasks() {
        Logger.debug("cancelCallTask");
        if (CollectionUtils.isNotEmpty(callTasks)) {
            for (FutureTask task : callTasks) {
                if (task != null && !task.isDone() && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
            callTasks.clear();
        }
    }

    public synchronized void cancelConnectTasks() {
        Logger.debug("cancelConnectEvent");
        if (CollectionUtils.isNotEmpty(connectTasks)) {
            for (FutureTask task : connectTasks) {
                if (task != null && !task.isDone() && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
            connectTasks.clear();
        }
    }

    public synchronized void cancelContactsSearchTasks() {
        Logger.debug("cancelContactsSearchEvent");
        if (CollectionUtils.isNotEmpty(contactsSearchTasks)) {
            for (FutureTask task : contactsSearchTasks) {
                if (task != null && !task.isDone() && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
            contactsSearchTasks.clear();
        }
    }

    public synchronized void cancelDataSyncTasks() {
        Logger.debug("cancelDataSyncTask");
        if (CollectionUtils.isNotEmpty(dataSyncTasks)) {
            for (FutureTask task : dataSyncTasks) {
                if (task != null && !task.isDone() && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
            dataSyncTasks.clear();
        }
    }

    public synchronized void cancelFilterTasks() {
        Logger.debug("cancelFilterEvent");
        if (CollectionUtils.isNotEmpty(filterTasks)) {
            for (FutureTask task : filterTasks) {
                if (task != null && !task.isDone() && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
            filterTasks.clear();
        }
    }

    /**
     * Works like the other cancel methods but writes no debug log line.
     */
    public synchronized void cancelGlideTasks() {
        if (CollectionUtils.isNotEmpty(glideTasks)) {
            for (FutureTask task : glideTasks) {
                if (task != null && !task.isDone() && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
            glideTasks.clear();
        }
    }

    public synchronized void cancelSdkTasks() {
        Logger.debug("cancelSdkEvent");
        if (CollectionUtils.isNotEmpty(sdkTasks)) {
            for (FutureTask task : sdkTasks) {
                if (task != null && !task.isDone() && !task.isCancelled()) {
                    task.cancel(true);
                }
            }
            sdkTasks.clear();
        }
    }


    /**
     * Drops the oldest record rather than a specific task and cancels nothing; an empty list is
     * left unchanged.
     */
    public synchronized void removeCallTask() {
        if (CollectionUtils.isNotEmpty(callTasks)) {
            callTasks.remove(0);
        }
    }

    public synchronized void removeConnectTask() {
        if (CollectionUtils.isNotEmpty(connectTasks)) {
            connectTasks.remove(0);
        }
    }

    public synchronized void removeContactsSearchTask() {
        if (CollectionUtils.isNotEmpty(contactsSearchTasks)) {
            contactsSearchTasks.remove(0);
        }
    }

    public synchronized void removeDataSyncTask() {
        if (CollectionUtils.isNotEmpty(dataSyncTasks)) {
            dataSyncTasks.remove(0);
        }
    }

    public synchronized void removeFilterTask() {
        if (CollectionUtils.isNotEmpty(filterTasks)) {
            filterTasks.remove(0);
        }
    }

    public synchronized void removeGlideTask() {
        if (CollectionUtils.isNotEmpty(glideTasks)) {
            glideTasks.remove(0);
        }
    }

    public synchronized void removeSdkTask() {
        if (CollectionUtils.isNotEmpty(sdkTasks)) {
            sdkTasks.remove(0);
        }
    }

    /**
     * Works like the other remove methods on the list filled by submitStatus.
     */
    public synchronized void removeStatusTask() {
        if (CollectionUtils.isNotEmpty(statusTasks)) {
            statusTasks.remove(0);
        }
    }
}
