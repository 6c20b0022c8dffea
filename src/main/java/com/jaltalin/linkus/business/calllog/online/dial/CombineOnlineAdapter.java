/*
 * Builds one sectioned search list from mobile-contact numbers, extension search results and
 * remote contacts, and filters it by keyword through ContactFilter. The contacts list is kept in
 * segments: extension hits from index 0 (localCount), then mobile numbers (mobileCount), then
 * cached remote contacts (netContactCount), then remote results that filterRemote replaces
 * (remoteCount). Every insert or removal uses these counts as offsets, so the counts must change
 * together with the list. performFiltering rebuilds the segments and filters them into
 * filteredContacts, and publishResults hands the list to the FilterResultListener. filterRemote
 * later merges SearchResults into filteredContacts.
 */
package com.jaltalin.linkus.business.calllog.online.dial;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.calllog3.CallLogAdapter;

import calllog.online.CdrOnlineManager;

import org.greenrobot.eventbus.EventBus;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.jaltalin.linkus.business.main.directory.ContactSearchHelper;
import com.jaltalin.linkus.business.main.directory.SearchParam;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.filter.BaseFilter;
import com.jaltalin.linkus.model.MobileContactModel;

import app.contacts.mobile.ContactAdapter;
import app.contacts.mobile.ExtensionAdapter2;
import app.contacts.mobile.MobileContactAdapter;

import event.RemoteSearchEvent;

import app.extension.sync.ExtensionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import log.Logger;

import app.call.MobileContactManager;

import remote.RemoteContactManager;

import app.manager.ErrorReporter;

public class CombineOnlineAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    /**
     * Holds the output of the last filter run. It is searched again when a new keyword extends the
     * old one, and filterRemote appends to it.
     */
    private ArrayList<AlphaListItem> filteredContacts = new ArrayList<>();
    private ArrayList<AlphaListItem> contacts = new ArrayList<>();
    private int remoteCount = 0;
    private int localCount = 0;
    private int mobileCount = 0;
    private int netContactCount = 0;
    /**
     * This is a fair lock. It guards the mobile-contact reload in performFiltering and the result
     * copy in publishResults.
     */
    private final Lock dataLock = new ReentrantLock(true);
    private String lastConstraint = "";
    /**
     * True means the source data changed since the last filter, which forces a full refilter. It
     * is set by markUpdating, by updateContacts, and by updateLocalContacts when the count
     * changes. It is cleared by canFilterOnLastResult and by an empty keyword.
     */
    private final AtomicBoolean dataUpdating = new AtomicBoolean(false);

    public FilterResultListener listener;

    public CombineOnlineAdapter(Activity activity) {
        // Four providers are registered. Rows built by loadMobileContacts use item type 1.
        ExtensionAdapter2 extensionAdapter = new ExtensionAdapter2(0);
        MobileContactAdapter mobileContactAdapter = new MobileContactAdapter(0);
        ContactAdapter contactAdapter = new ContactAdapter(0);
        CallLogAdapter callLogAdapter = new CallLogAdapter(activity, false);
        addItemProvider((BaseItemProvider) extensionAdapter);
        addItemProvider((BaseItemProvider) mobileContactAdapter);
        addItemProvider((BaseItemProvider) contactAdapter);
        addItemProvider((BaseItemProvider) callLogAdapter);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return data.get(position).getItemType();
    }

    class ContactFilter extends BaseFilter {

        /**
         * A type of 1 enables the pinyin fallback, and a matchMode of 2 passes true to match.
         * createFilter always uses 1 and 2.
         */
        private final int type;
        private final int matchMode;

        ContactFilter(int type, int matchMode) {
            this.type = type;
            this.matchMode = matchMode;
        }

        /**
         * Flags the first and last item of each run of equal item types. For example, types
         * [1,1,3] mark item 0 as a start, item 1 as an end, and item 2 as both.
         */
        private void markSections(ArrayList<AlphaListItem> matchList) {
            if (!CollectionUtils.isNotEmpty(matchList)) {
                return;
            }
            int size = matchList.size();
            int currentGroup = -1;
            for (int i = 0; i < size; i++) {
                AlphaListItem model = matchList.get(i);
                model.setSectionStart(false);
                model.setSectionEnd(false);

                if (currentGroup != model.getItemType()) {
                    if (i > 0) {
                        matchList.get(i - 1).setSectionEnd(true);
                    }
                    model.setSectionStart(true);
                    currentGroup = model.getItemType();
                }
                if (i == size - 1) {
                    model.setSectionEnd(true);
                }
            }
        }

        /**
         * A filterStr of true means the name already matched and the item is already in the list,
         * so only the number range is set. Otherwise a number hit adds the item. When nothing
         * matches, a sourceMode of true still adds the item, with a range of -1. For example,
         * number "8001" with constraint "00" gives a range of 1 to 3.
         */
        void markMatchRange(ArrayList<AlphaListItem> list, String constraintStr, AlphaListItem item, boolean filterStr, boolean sourceMode) {
            int len = constraintStr.length();
            int mark = item.getNumber().indexOf(constraintStr);
            if (mark != -1) {
                if (!filterStr) {
                    item.setNumberMatchStart(mark);
                    item.setNumberMatchEnd(mark + len);
                    list.add(item);
                } else {
                    item.setNumberMatchStart(mark);
                    item.setNumberMatchEnd(mark + len);
                }
                return;
            }

            if (!filterStr && sourceMode) {
                list.add(item);
            }
            item.setNumberMatchStart(-1);
            item.setNumberMatchEnd(-1);
        }

        void filterContact(ArrayList<AlphaListItem> list, String constraintStr, AlphaListItem item, boolean sourceMode) {
            int len = constraintStr.length();
            boolean match;
            // The name is upper-cased before the search, so letters in the constraint match only
            // in upper case. The pinyin fallback returns the start and the length; for example
            // {2,3} marks the name from 2 to 5.
            int mark = item.getName().toUpperCase().indexOf(constraintStr);
            if (mark == -1 && type == 1 && item.getPinyinModel() != null) {
                int[] iArr = item.getPinyinModel().match(constraintStr, matchMode == 2);
                mark = iArr[0];
                len = iArr[1];
            }
            if (mark != -1) {
                match = true;
                item.setNameMatchStart(mark);
                item.setNameMatchEnd(mark + len);
                list.add(item);
            } else {
                match = false;
                item.setNameMatchStart(-1);
                item.setNameMatchEnd(-1);
            }

            markMatchRange(list, constraintStr, item, match, sourceMode);
        }

        boolean canFilterOnLastResult(String constraintStr) {
            // Reuse requires unchanged data, a previous keyword, and a new keyword that contains
            // it, such as "AB" followed by "ABC". Each call records the keyword and clears the
            // flag. When remote contacts are enabled, updateContacts has just set the flag, so
            // this returns false and a full refilter runs.
            boolean colletion = !isUpdating() && !TextUtils.isEmpty(lastConstraint) &&
                    constraintStr.contains(lastConstraint);
            Logger.info("CombineOnlineAdapter canFilterOnLastResult isUpdateData=%b,lastConstraint=%s,constraintStr=%s", isUpdating(), lastConstraint, constraintStr);
            lastConstraint = constraintStr;
            dataUpdating.set(false);

            return colletion;
        }

        ArrayList<AlphaListItem> buildFilteredList(String constraintStr) {
            ArrayList<AlphaListItem> list = new ArrayList<>();
            // An empty keyword yields an empty list and resets the reuse state.
            if (TextUtils.isEmpty(constraintStr)) {
                setUpdating(false);
                lastConstraint = constraintStr;
            } else {
                try {
                    if (canFilterOnLastResult(constraintStr)) {
                        int len = filteredContacts.size();
                        Logger.info("不用重新筛选 count=%d", len);
                        for (int i = 0; i < len; i++) {
                            filterContact(list, constraintStr, filteredContacts.get(i), false);
                        }
                    } else {
                        Logger.info("重新筛选");
                        // A full refilter covers the local, mobile and cached remote segments and
                        // leaves out the remoteCount segment. An exception is logged, and whatever
                        // matched so far is kept.
                        int len = localCount + mobileCount + netContactCount;
                        for (int i = 0; i < len; i++) {
                            filterContact(list, constraintStr, contacts.get(i), false);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e, "CombineOnlineAdapter filter exception");
                }

                markSections(list);
            }

            return list;
        }

        @Override
        protected FilterResults performFiltering(Object value) {
            long start = System.currentTimeMillis();
            Logger.info("CombineOnlineAdapter performFiltering isUpdateData=%b", isUpdating());
            // When flagged, mobile contacts are reloaded under the lock. This resets every count,
            // so the segment updates that follow start from a mobile-only list.
            if (isUpdating()) {
                dataLock.lock();
                try {
                    loadMobileContacts();
                } finally {
                    dataLock.unlock();
                }
            }

            SearchParam param = (SearchParam) value;
            String constraintStr = param.getKeyword();

            FilterResults results = new FilterResults();

            // The page is decremented and written back before updateContacts reads it. For
            // example, page 3 arrives, becomes 2, and starts the paged background search.
            int page = param.getPage();
            --page;
            param.setPage(page);

            try {
                // Local contacts are updated first, because updateContacts inserts at localCount +
                // mobileCount and so needs the new localCount.
                updateLocalContacts(param);
                updateContacts(param);
            } catch (Exception e) {
                Logger.error(e, "updateContacts");
            }

            List<AlphaListItem> list = buildFilteredList(constraintStr);

            results.count = list.size();
            results.values = list;
            results.page = page;
            // The total count is always 0 on this path.
            results.totalCount = 0;

            // A copy of this result becomes the base for keyword reuse and for filterRemote.
            filteredContacts = new ArrayList<>(list);
            Logger.debug("CombineOnlineAdapter performFiltering end costTime=%d",
                    System.currentTimeMillis() - start);
            Logger.info("CombineOnlineAdapter performFiltering end count=%d", list.size());

            return results;
        }

        @Override
        protected void publishResults(Object constraint, FilterResults results) {
            Logger.info("CombineOnlineAdapter publishResults");
            dataLock.lock();
            ArrayList<AlphaListItem> list = null;

            try {
                // If the copy throws a NullPointerException, the listener receives null.
                list = new ArrayList<>((ArrayList) CollectionUtils.copyList(results.values));
            } catch (NullPointerException e) {
                Logger.info("CombineOnlineAdapter publishResults values:" + results);
                e.printStackTrace();
            } finally {

                Logger.info("CombineOnlineAdapter publishResults end count=%d", results.count);
                dataLock.unlock();
            }

            if (listener != null) {
                listener.onResult(list, results.page, results.totalCount);
            }
        }
    }

    private boolean isUpdating() {
        return dataUpdating.get();
    }

    private static void notifyContactsLoaded(SearchParam param, String constraintStr) {
        // This runs on its own thread and posts the remote search result tagged with the keyword.
        // Only when that result's end is 0 does it also post a CdrOnlineManager search for the
        // same keyword.
        SearchResult result = RemoteContactManager.getInstance().search(new SearchParam(1, 1, param.getKeyword()));
        EventBus.getDefault().post(new RemoteSearchEvent(result, constraintStr));
        if (result.getEnd() == 0) {
            SearchResult res = CdrOnlineManager.getInstance().search(constraintStr);
            EventBus.getDefault().post(new RemoteSearchEvent(res, constraintStr));
        }
    }

    private static void loadRemoteContacts(String constraintStr) {
        SearchResult result = CdrOnlineManager.getInstance().search(constraintStr);
        EventBus.getDefault().post(new RemoteSearchEvent(result, constraintStr));
    }

    private void setUpdating(boolean state) {
        dataUpdating.set(state);
    }

    private void updateContacts(SearchParam param) {
        // When remote contacts are disabled, the cached remote segment and the update flag are
        // both left untouched.
        if (!RemoteContactManager.getInstance().isEnabled()) {
            return;
        }
        List<AlphaListItem> list = new ArrayList<>();
        if (netContactCount > 0) {
            // The previous cached remote segment is dropped before any new one is inserted.
            contacts.subList(localCount + mobileCount, localCount + mobileCount + netContactCount).clear();
        }
        netContactCount = 0;

        List<AlphaListItem> remoteList = null;
        String constraintStr = param.getKeyword();

        // For a non-empty keyword, a background search thread starts on every call in non-paging
        // mode, but only for page 2 in paging mode. In both modes the cached contacts for the
        // keyword are read synchronously here.
        if (!TextUtils.isEmpty(constraintStr)) {
            if (!RemoteContactManager.getInstance().isPagingEnabled()) {
                Thread loadThread = new Thread(() -> loadRemoteContacts(constraintStr));
                loadThread.start();
            } else {
                if (param.getPage() == 2) {
                    Thread thread = new Thread(() -> notifyContactsLoaded(param, constraintStr));
                    thread.start();
                }
            }
            remoteList = RemoteContactManager.getInstance().getCachedContacts(constraintStr);
        }

        if (CollectionUtils.isNotEmpty(remoteList)) {
            list.addAll(remoteList);
            netContactCount = list.size();
            if (netContactCount > 0) {
                contacts.addAll(localCount + mobileCount, list);
            }
        }

        Logger.info("updateContacts count=%d", netContactCount);
        // The flag is set whenever remote contacts are enabled, even for an empty keyword.
        dataUpdating.set(true);
    }

    private void updateLocalContacts(SearchParam param) {
        // The previous extension hits at the front are removed, and an empty keyword leaves that
        // segment empty. The flag is set only when the count changes: going from 3 to 3 leaves it
        // alone, while going from 3 to 0 sets it.
        if (localCount > 0) {
            contacts.subList(0, localCount).clear();
        }
        int oldCount = localCount;
        localCount = 0;

        String constraintStr = param.getKeyword();
        if (!TextUtils.isEmpty(constraintStr)) {
            List<AlphaListItem> list = ExtensionManager.getInstance().searchExtensions(constraintStr);
            localCount = list.size();
            if (localCount > 0) {
                contacts.addAll(0, list);
            }
        }

        if (oldCount != localCount) {
            dataUpdating.set(true);
        }
    }

    public BaseFilter createFilter() {
        return new ContactFilter(1, 2);
    }

    public void markUpdating() {
        dataUpdating.set(true);
    }

    public SearchResult filterRemote(SearchResult result, String constraintStr) {
        try {
            List<AlphaListItem> list = result.getItems();
            // An empty result leaves contacts unchanged but still returns filteredContacts with
            // its sections recomputed.
            if (CollectionUtils.isNotEmpty(list)) {
                int total = result.getTotal();
                ArrayList<AlphaListItem> arrayList = new ArrayList<>();
                //追加,否则替换上次的结果
                if (total == 4) {
                    // A total of 4 appends the items to the cached remote segment. Any other total
                    // replaces the previous remoteCount segment.
                    contacts.addAll(localCount + mobileCount + netContactCount, list);
                    netContactCount += list.size();
                } else {
                    contacts.subList(localCount + mobileCount + netContactCount,
                            localCount + mobileCount + netContactCount + remoteCount).clear();
                    contacts.addAll(localCount + mobileCount + netContactCount, list);
                    remoteCount = list.size();
                }

                for (AlphaListItem item : list) {
                    ContactFilter filter = (ContactFilter) createFilter();
                    // sourceMode is true, so every remote item is kept, and only its match ranges
                    // depend on the keyword. The items that ContactSearchHelper.filterMatched
                    // returns are appended to filteredContacts.
                    filter.filterContact(arrayList, constraintStr, item, true);
                }

                ContactSearchHelper searchHelper = ContactSearchHelper.getInstance();
                List<AlphaListItem> groupList = searchHelper.filterMatched(arrayList);
                filteredContacts.addAll(groupList);
            }
            ArrayList<AlphaListItem> outList = new ArrayList<>(filteredContacts);
            ContactFilter filter = (ContactFilter) createFilter();
            filter.markSections(outList);

            // The returned result carries a sectioned copy of filteredContacts starting at 0. On
            // an exception, the result object is returned as it stands.
            result.setStart(0);
            result.setItems(outList);
            return result;
        } catch (Exception e) {
            Logger.error(e, "CombineFilter filterRemote");
            return result;
        }
    }

    public void setListener(FilterResultListener listener) {
        this.listener = listener;
    }

    /**
     * Resets all four counts and replaces contacts. It then adds one row per non-empty number of
     * each contact, so a contact with one filled and one empty number gives mobileCount 1. After
     * an exception, the list keeps the rows built so far and mobileCount matches them.
     */
    public void loadMobileContacts() {
        Logger.info("CombineOnlineAdapter updateDatas");
        try {
            List<MobileContactModel> list = MobileContactManager.getInstance().getContacts();
            contacts.clear();
            remoteCount = 0;
            localCount = 0;
            mobileCount = 0;
            netContactCount = 0;
            contacts = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(list)) {
                for (MobileContactModel model : list) {
                    Map<Integer, String> numberMap = model.getNumberArray();
                    if (CollectionUtils.isNotEmptyMap(numberMap)) {
                        for (Map.Entry<Integer, String> entry : numberMap.entrySet()) {
                            String number = entry.getValue();
                            int type = entry.getKey();
                            if (!TextUtils.isEmpty(number)) {
                                AlphaListItem alphaListItem = new AlphaListItem();
                                alphaListItem.setName(model.getName());
                                alphaListItem.setPinyinModel(model.getPinyinModel());
                                alphaListItem.setSortLetters(model.getSortLetters());
                                alphaListItem.setNumber(number);
                                alphaListItem.setNumberType(type);
                                alphaListItem.setMobileContact(model);
                                alphaListItem.setType(type);
                                alphaListItem.setItemType(1);
                                contacts.add(alphaListItem);
                                ++mobileCount;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "CombineOnlineAdapter updateDatas");
        } finally {
            Logger.info("CombineOnlineAdapter updateDatas end");
        }
    }

    public interface FilterResultListener {
        void onResult(ArrayList<AlphaListItem> list, int page, int totalCount);
    }
}
