/*
 * Decides whether a call event, identified by linked id and start timestamp, was already seen,
 * storing each new pair both in the database and in an in-memory list sorted by linked id. The
 * list loads lazily from the database and is capped at 100 entries by evicting the lowest linked
 * id. All cache access goes through one reentrant lock, which lets isDuplicate call getCachedList
 * while already holding it.
 */
package app.call;

import android.text.TextUtils;

import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.LinkedIdModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import database.AppDatabase;
import log.Logger;

/**
 * LinkedIdManager can help to filter out duplicate calls.
 */
public class LinkedIdManager {

    private static volatile LinkedIdManager instance;

    /**
     * Mirror of the stored rows, kept sorted by linked id; null or empty means it is reloaded on
     * the next access.
     */
    private List<LinkedIdModel> cachedList = null;
    private ReentrantLock lock = new ReentrantLock();

    public static LinkedIdManager getInstance() {
        if (instance == null) {
            synchronized (LinkedIdManager.class) {
                if (instance == null) {
                    instance = new LinkedIdManager();
                }
            }
        }
        return instance;
    }

    private void deleteLinkedId(LinkedIdModel linkedId) {
        if (linkedId != null) {
            AppDatabase.getInstance().getDatabase().linkedIdDao().delete(linkedId);
        }
    }

    private List<LinkedIdModel> loadAllLinkedIds() {
        return AppDatabase.getInstance().getDatabase().linkedIdDao().getAllOrderedByLinkedId();
    }

    /**
     * Inserts a row with state 0 and copies the generated row id back, so later delete or update
     * calls hit that row.
     */
    private LinkedIdModel createLinkedId(String linkedId, long timeStamp) {
        LinkedIdModel linkedIdModel = new LinkedIdModel();
        linkedIdModel.setStartTimestamp(timeStamp);
        linkedIdModel.setLinkedId(linkedId);
        linkedIdModel.setState(0);
        Long id = AppDatabase.getInstance().getDatabase().linkedIdDao().insert(linkedIdModel);
        linkedIdModel.setId(id);
        return linkedIdModel;
    }

    /**
     * Plain string order, so "10" sorts before "9"; both linked ids must be non-null.
     */
    private static int compareByLinkedId(LinkedIdModel o1, LinkedIdModel o2) {
        return o1.getLinkedId().compareTo(o2.getLinkedId());
    }

    /**
     * Nulling the list makes the next getCachedList reload from the database.
     */
    public void clearCache() {
        lock.lock();
        try {
            if (cachedList != null) {
                cachedList.clear();
                cachedList = null;
            }
        } finally {
            lock.unlock();
        }
    }

    public List<LinkedIdModel> getCachedList() {
        lock.lock();
        try {
            // An empty list counts as unloaded, so while the table is empty every call queries the
            // database again.
            if (!CollectionUtils.isNotEmpty(cachedList)) {
                cachedList = loadAllLinkedIds();
            }
        } finally {
            lock.unlock();
        }
        return cachedList;
    }

    public LinkedIdModel findByLinkedId(String linkedId) {
        return AppDatabase.getInstance().getDatabase().linkedIdDao().findByLinkedId(linkedId);
    }

    public LinkedIdModel findByLinkedIdAndTimestamp(String linkedId, long timeStamp) {
        return AppDatabase.getInstance().getDatabase().linkedIdDao().findByLinkedIdAndStartTimestamp(linkedId, timeStamp);
    }

    /**
     * Check whether the message is duplicated based on linkedId and timeStamp.
     *
     * @return true if there is a duplicate message. otherwise, false
     */
    public boolean isDuplicate(String linkedId, long timeStamp) {
        boolean ret = false;
        lock.lock();
        try {
            // Same object as cachedList, so the adds and removes below also change list.
            List<LinkedIdModel> list = getCachedList();
            if (CollectionUtils.isNotEmpty(list)) {
                for (LinkedIdModel linkedIdModel : list) {
                    // Scans every entry without stopping at the first match; a match needs an
                    // equal linked id and the exact same timestamp.
                    if (linkedIdModel.getLinkedId().equals(linkedId) && linkedIdModel.getStartTimestamp() == timeStamp) {
                        ret = true;
                    }
                }
            }
            if (!ret) {
                // A new pair is stored at once, so a second call with the same pair returns true.
                LinkedIdModel linkedIdModel = createLinkedId(linkedId, timeStamp);
                cachedList.add(linkedIdModel);
                Collections.sort(cachedList, (o1, o2) -> compareByLinkedId(o1, o2));
                // Above 100 entries, the first entry in sorted order is deleted from database and
                // list, or the second when the first is the new one. Example: 100 entries plus one
                // makes 101, index 0 is removed, leaving 100.
                if (list.size() > 100) {
                    int index = list.get(0) == linkedIdModel ? 1 : 0;
                    deleteLinkedId(list.get(index));
                    cachedList.remove(index);
                }
            }
        } finally {
            lock.unlock();
        }
        Logger.info("isDuplicate = " + ret);
        return ret;
    }

    public void updateLinkedId(LinkedIdModel linkedIdModel) {
        if (linkedIdModel != null) {
            AppDatabase.getInstance().getDatabase().linkedIdDao().update(linkedIdModel);
        }
    }

    /**
     * An empty or null linked id is ignored; the cache is not touched, so cached state values can
     * differ from the database.
     */
    public void updateState(String linkedId, long timeStamp, int state) {
        if (TextUtils.isEmpty(linkedId)) {
            return;
        }
        AppDatabase.getInstance().getDatabase().linkedIdDao().updateState(linkedId, timeStamp, state);
    }
}
