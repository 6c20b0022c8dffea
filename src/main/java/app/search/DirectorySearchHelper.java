/*
 * Debounces directory searches. Each call records the key and schedules a filter run 500 ms later
 * on the Handler, cancelling any pending run so only the last key in the window is filtered. The
 * run builds a fresh DirectoryFilter, which searches conversations for the key and returns all
 * matches as one finished page. Those matches are passed, under the fair lock, to the listener set
 * through setFilterListener; with no listener they are dropped.
 */
package app.search;

import android.os.Handler;

import app.call.ConversationManager;
import log.Logger;

import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.filter.BaseFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 搜索帮助类
 **/
public class DirectorySearchHelper {
    /**
     * Fair lock that serialises result delivery to the listener in publishResults.
     */
    protected Lock lock = new ReentrantLock(true);
    public DirectoryFilterListener adapter;
    protected String keyword = "";
    /**
     * The no-argument Handler binds to the looper of the thread that creates this helper, so
     * delayed runs execute on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * 搜索时的延迟任务
     **/
    private DelayedFilterTask pendingTask;

    public void search(String key) {
        keyword = key;
        scheduleFilter(key);
    }

    /**
     * 创建过滤器
     */
    public BaseFilter createFilter() {
        return new DirectoryFilter();
    }


    protected void scheduleFilter(String key) {
        // Setting the cancel flag and clearing every pending message on this handler together keep
        // a superseded key from being filtered.
        if (pendingTask != null) {
            pendingTask.cancel(); // 取消之前的延迟任务
            handler.removeCallbacksAndMessages(null); // 清除所有延迟消息
        }
        // 创建一个延迟任务
        pendingTask = new DelayedFilterTask(key);
        handler.postDelayed(pendingTask, 500); // 延迟500ms执行
    }

    /**
     * 延迟搜索任务
     **/
    private class DelayedFilterTask implements Runnable {
        private boolean cancelled = false;
        String keyword;

        public DelayedFilterTask(String key) {
            this.keyword = key;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * A new filter is created for each run, so runs share no filter state.
         */
        @Override
        public void run() {
            if (!cancelled) {
                // 执行真正的搜索过滤逻辑
                createFilter().filter(keyword);
            }
        }
    }

    class DirectoryFilter extends BaseFilter {


        @Override
        protected FilterResults performFiltering(Object constraint) {
            Logger.info("ForwardSearchFilter performFiltering");
            String keyword = (String) constraint;
            var filterResult = new FilterResults();

            var list = new ArrayList<>();

            var resultModel = ConversationManager.getInstance().searchConversations(keyword, false);
            // A failed or null search yields an empty list with count 0 rather than an error.
            if (resultModel != null && resultModel.isSuccess() && resultModel.getObject() != null) {
                List conversationVoList = (List) resultModel.getObject();
                if (CollectionUtils.isNotEmpty(conversationVoList)) {
                    list.addAll(conversationVoList);
                }
            }
            filterResult.count = list.size();
            filterResult.values = list;
            // Offset and total are zero and finished is true, so every search is delivered as one
            // complete page.
            filterResult.total = 0;
            filterResult.offset = 0;
            filterResult.finished = true;
            Logger.info("ForwardSearchFilter performFiltering end");
            return filterResult;
        }

        @Override
        protected void publishResults(Object constraint, FilterResults results) {
            Logger.info("ForwardSearchFilter publishResults");
            // Exceptions are logged and not rethrown, and the finally block always releases the
            // lock.
            lock.lock();
            try {
                var searchList = (ArrayList) results.values;
                var searchResult = new SearchResult(searchList, results.offset, results.total, results.finished);
                Logger.infoFormat("ForwardSearchFilter publishResults filterList size:%d", (searchList).size());
                if (adapter != null) {
                    adapter.filterComplete(searchResult);
                }
            } catch (Exception e) {
                Logger.error(e, "ForwardSearchFilter publishResults");
            } finally {
                lock.unlock();
                Logger.info("ForwardSearchFilter publishResults end");
            }
        }

    }


    public void setFilterListener(DirectoryFilterListener adapter) {
        this.adapter = adapter;
    }
}
