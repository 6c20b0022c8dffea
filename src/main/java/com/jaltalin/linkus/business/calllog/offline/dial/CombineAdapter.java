package com.jaltalin.linkus.business.calllog.offline.dial;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.jaltalin.linkus.business.main.directory.ContactSearchHelper;
import com.jaltalin.linkus.business.main.directory.SearchParam;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaIndex;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.filter.BaseFilter;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.MobileContactModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.call.MobileContactManager;
import app.calllog.CallLogManager;
import app.calllog2.CallLogCombineAdapter;
import app.contacts.mobile.ContactAdapter;
import app.contacts.mobile.ExtensionAdapter2;
import app.contacts.mobile.MobileContactAdapter;
import app.extension.sync.ExtensionManager;
import event.RemoteSearchEvent;
import log.Logger;
import remote.RemoteContactManager;

/**
 * The list under the dial pad when call logs are kept on the phone: with no keyword the grouped
 * call logs, with one the extensions, phone contacts, PBX contacts and call logs whose name (also
 * as typed on the keypad) or number contains it, each kind in its own section. The PBX's own
 * contact search is asked as well when the request's page says so; its answer comes back as a
 * {@link RemoteSearchEvent} and is merged in with {@link #mergeRemoteResult}.
 */
public class CombineAdapter extends BaseProviderMultiAdapter<AlphaListItem> {
    private static final int TYPE_EXTENSION = 0;
    private static final int TYPE_MOBILE = 1;
    private static final int TYPE_CALL_LOG = 2;

    /** The grouped call logs, one row per group, rebuilt by {@link #fillData()}. */
    private volatile List<AlphaListItem> callLogItems = new ArrayList<>();
    /** The rows of the last search, which remote contacts are merged into. */
    private final List<AlphaListItem> lastResult = new ArrayList<>();
    private final Object resultLock = new Object();
    private final BaseFilter searchFilter = new CombineFilter();
    private FilterResultListener listener;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public CombineAdapter(Activity activity) {
        addItemProvider((BaseItemProvider) new ExtensionAdapter2(0));
        addItemProvider((BaseItemProvider) new MobileContactAdapter(0));
        addItemProvider((BaseItemProvider) new ContactAdapter(0));
        addItemProvider((BaseItemProvider) new CallLogCombineAdapter(activity, false));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return data.get(position).getItemType();
    }

    public void setOnFilterResultListener(FilterResultListener listener) {
        this.listener = listener;
    }

    /** The filter that runs a {@link SearchParam} (its keyword and page) over the sources. */
    public BaseFilter getSearchFilter() {
        return searchFilter;
    }

    /**
     * Rebuilds the call-log rows from the call logs kept by CallLogManager (see callLogRows).
     */
    public void fillData() {
        List<AlphaListItem> items = callLogRows(false);
        callLogItems = items;
        Logger.debug("CombineAdapter fillData groups=%d", items.size());
    }

    /**
     * The call-log rows from the call logs kept by CallLogManager, the missed calls only when
     * missedOnly: consecutive calls of one caller with the same answer state form one row, named
     * by its newest call, newest first.
     */
    static List<AlphaListItem> callLogRows(boolean missedOnly) {
        List<CallLogModel> logs = new ArrayList<>(CallLogManager.getInstance().getCallLogs());
        ArrayList<ArrayList<CallLogModel>> groups = CallLogManager.getInstance().groupCallLogs(logs, missedOnly);
        List<AlphaListItem> items = new ArrayList<>();
        for (ArrayList<CallLogModel> group : groups) {
            CallLogModel first = group.get(0);
            AlphaListItem item = new AlphaListItem();
            item.setName(first.getName());
            item.setNumber(first.getNumber());
            if (first.getSortModel() != null) {
                item.setSortLetters(first.getSortModel().getSortLetters());
                item.setSortKey(first.getSortModel().getSortKey());
                item.setPinyinModel(first.getSortModel().getPinyinModel());
            }
            item.setCallLogs(group);
            item.setType(TYPE_CALL_LOG);
            item.setItemType(TYPE_CALL_LOG);
            items.add(item);
        }
        if (!items.isEmpty()) {
            items.get(items.size() - 1).setLast(true);
        }
        return items;
    }

    /**
     * Adds the PBX's contacts of a remote search for keyword to the last result (contacts that
     * are listed already are left out) and returns the whole list in result, starting at 0. The
     * result's end (the remote search's state) is kept. Runs off the main thread.
     */
    public SearchResult mergeRemoteResult(SearchResult result, String keyword) {
        ArrayList<AlphaListItem> merged;
        synchronized (resultLock) {
            merged = new ArrayList<>(lastResult);
        }
        try {
            List<AlphaListItem> remote = result.getItems();
            if (CollectionUtils.isNotEmpty(remote) && !TextUtils.isEmpty(keyword)) {
                List<AlphaListItem> contacts = new ArrayList<>();
                for (AlphaListItem item : remote) {
                    if (!isListed(merged, item)) {
                        markMatch(item, keyword);
                        contacts.add(item);
                    }
                }
                // The contacts go before the call logs, after the other contacts.
                int at = 0;
                while (at < merged.size() && merged.get(at).getItemType() != TYPE_CALL_LOG) {
                    at++;
                }
                merged.addAll(at, contacts);
                markSections(merged);
                synchronized (resultLock) {
                    lastResult.clear();
                    lastResult.addAll(merged);
                }
            }
        } catch (Exception e) {
            Logger.error(e, "CombineAdapter mergeRemoteResult");
        }
        result.setStart(0);
        result.setItems(merged);
        return result;
    }

    private static boolean isListed(List<AlphaListItem> list, AlphaListItem item) {
        for (AlphaListItem row : list) {
            if (row.getItemType() == item.getItemType() && TextUtils.equals(row.getNumber(), item.getNumber())
                    && TextUtils.equals(row.getName(), item.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks where keyword is found in the row's name (also as keypad digits of the name's
     * spelling) and number; false when it is in neither.
     */
    private static boolean markMatch(AlphaListItem item, String keyword) {
        String name = item.getName() == null ? "" : item.getName();
        int length = keyword.length();
        int nameStart = name.toUpperCase(Locale.ROOT).indexOf(keyword.toUpperCase(Locale.ROOT));
        AlphaIndex index = item.getPinyinModel();
        if (nameStart == -1 && index != null) {
            int[] match = index.match(keyword, true);
            nameStart = match[0];
            length = match[1];
        }
        int numberStart = item.getNumber() == null ? -1 : item.getNumber().indexOf(keyword);
        item.setNameMatchStart(nameStart);
        item.setNameMatchEnd(nameStart == -1 ? -1 : nameStart + length);
        item.setNumberMatchStart(numberStart);
        item.setNumberMatchEnd(numberStart == -1 ? -1 : numberStart + keyword.length());
        return nameStart != -1 || numberStart != -1;
    }

    /**
     * Flags the first and last row of each run of one kind, so each kind shows its header once.
     */
    private static void markSections(List<AlphaListItem> list) {
        int size = list.size();
        int currentKind = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            AlphaListItem item = list.get(i);
            item.setSectionStart(false);
            item.setSectionEnd(false);
            item.setLast(false);
            if (item.getItemType() != currentKind) {
                if (i > 0) {
                    list.get(i - 1).setSectionEnd(true);
                }
                item.setSectionStart(true);
                currentKind = item.getItemType();
            }
        }
        if (size > 0) {
            list.get(size - 1).setSectionEnd(true);
            list.get(size - 1).setLast(true);
        }
    }

    private static List<AlphaListItem> mobileRows(String keyword) {
        List<AlphaListItem> rows = new ArrayList<>();
        List<MobileContactModel> contacts = MobileContactManager.getInstance().getContacts();
        if (!CollectionUtils.isNotEmpty(contacts)) {
            return rows;
        }
        for (MobileContactModel model : contacts) {
            Map<Integer, String> numbers = model.getNumberArray();
            if (!CollectionUtils.isNotEmptyMap(numbers)) {
                continue;
            }
            for (Map.Entry<Integer, String> entry : numbers.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                AlphaListItem item = new AlphaListItem();
                item.setName(model.getName());
                item.setPinyinModel(model.getPinyinModel());
                item.setSortLetters(model.getSortLetters());
                item.setNumber(entry.getValue());
                item.setNumberType(entry.getKey());
                item.setType(entry.getKey());
                item.setMobileContact(model);
                item.setItemType(TYPE_MOBILE);
                if (markMatch(item, keyword)) {
                    rows.add(item);
                }
            }
        }
        return rows;
    }

    /** Asks the PBX for the contacts matching keyword and posts the answer. */
    private static void searchRemote(String keyword) {
        SearchResult result = RemoteContactManager.getInstance().search(new SearchParam(1, 1, keyword));
        EventBus.getDefault().post(new RemoteSearchEvent(result, keyword));
    }

    private class CombineFilter extends BaseFilter {

        /**
         * The request's page is counted down first: a request for page 2 leaves 1, which starts
         * the PBX's contact search; page 1 leaves 0, a search among what the phone has only.
         */
        @Override
        protected FilterResults performFiltering(Object constraint) {
            SearchParam param = (SearchParam) constraint;
            String keyword = param.getKeyword();
            int page = param.getPage() - 1;
            param.setPage(page);

            ArrayList<AlphaListItem> list = new ArrayList<>();
            if (TextUtils.isEmpty(keyword)) {
                for (AlphaListItem item : callLogItems) {
                    item.setSectionStart(false);
                    item.setSectionEnd(false);
                    item.setLast(false);
                    item.setNameMatchStart(-1);
                    item.setNameMatchEnd(-1);
                    item.setNumberMatchStart(-1);
                    item.setNumberMatchEnd(-1);
                    list.add(item);
                }
                if (!list.isEmpty()) {
                    list.get(list.size() - 1).setLast(true);
                }
                page = 0;
            } else {
                try {
                    for (AlphaListItem item : ExtensionManager.getInstance().searchExtensions(keyword)) {
                        item.setItemType(TYPE_EXTENSION);
                        if (markMatch(item, keyword)) {
                            list.add(item);
                        }
                    }
                    list.addAll(mobileRows(keyword));
                    for (AlphaListItem item : RemoteContactManager.getInstance().getCachedContacts(keyword)) {
                        if (markMatch(item, keyword)) {
                            list.add(item);
                        }
                    }
                    ArrayList<AlphaListItem> contacts = new ArrayList<>(list);
                    ContactSearchHelper.getInstance().removeDuplicates(contacts);
                    list = contacts;
                    for (AlphaListItem item : callLogItems) {
                        if (markMatch(item, keyword)) {
                            list.add(item);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e, "CombineAdapter performFiltering");
                }
                markSections(list);
                if (page == 1) {
                    new Thread(() -> searchRemote(keyword), "CombineRemoteSearch").start();
                }
            }
            synchronized (resultLock) {
                lastResult.clear();
                lastResult.addAll(list);
            }

            FilterResults results = new FilterResults();
            results.values = list;
            results.count = list.size();
            results.page = page;
            results.totalCount = 0;
            Logger.info("CombineAdapter performFiltering keyword=%s count=%d", keyword, list.size());
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(Object constraint, FilterResults results) {
            ArrayList<AlphaListItem> list = results.values == null ? new ArrayList<>()
                    : new ArrayList<>((List<AlphaListItem>) results.values);
            if (listener != null) {
                listener.onResult(list, results.page, results.totalCount);
            }
        }
    }

    /**
     * A search's rows with its state: start is non-zero while the PBX's contact search is still
     * running, end non-zero when it failed.
     */
    public interface FilterResultListener {
        void onResult(ArrayList<AlphaListItem> list, int start, int end);
    }
}
