package remote;

import android.text.TextUtils;

import com.jaltalin.linkus.business.main.directory.SearchParam;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;

import java.util.ArrayList;
import java.util.List;

import log.Logger;
import settings.SettingsManager;

/**
 * The PBX's contacts (company and personal phonebook contacts) for the dial-pad search: the
 * contacts synced to the phone, which are searched at once, and the PBX's own search, which finds
 * the company contacts that were not synced. Contact rows come out with the contact row type (4)
 * that the contact item provider draws.
 */
public class RemoteContactManager {
    /** Row type of a PBX contact in the combined search lists. */
    private static final int TYPE_CONTACT = 4;

    private static volatile RemoteContactManager instance;

    public static RemoteContactManager getInstance() {
        if (instance == null) {
            synchronized (RemoteContactManager.class) {
                if (instance == null) {
                    instance = new RemoteContactManager();
                }
            }
        }
        return instance;
    }

    private RemoteContactManager() {
    }

    /** Contacts can be searched: the PBX has them and the user may see them. */
    public boolean isEnabled() {
        return SettingsManager.getInstance().isContactsEnabled();
    }

    /** The PBX searches its contacts page by page, so a search asks it for more. */
    public boolean isPagingEnabled() {
        return SettingsManager.getInstance().isPagedSearch();
    }

    /** The synced contacts whose name, company, e-mail, remark or a number contains keyword. */
    public List<AlphaListItem> getCachedContacts(String keyword) {
        if (TextUtils.isEmpty(keyword) || !isEnabled()) {
            return new ArrayList<>();
        }
        return asContactRows(SettingsManager.getInstance().searchLocal(keyword));
    }

    /**
     * Asks the PBX for the contacts matching the request's keyword that are not among the synced
     * ones, which getCachedContacts lists already (runs on the calling thread, which must not be
     * the main one). The result starts at 0; its end is 0 when the search was done, and its total
     * 0: the rows are a whole search result, not a page to append.
     */
    public SearchResult search(SearchParam param) {
        String keyword = param == null ? null : param.getKeyword();
        List<AlphaListItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(keyword) && isEnabled()) {
            List<String> cached = new ArrayList<>();
            for (AlphaListItem row : getCachedContacts(keyword)) {
                cached.add(contactOf(row));
            }
            for (AlphaListItem row : asContactRows(SettingsManager.getInstance().searchAll(keyword))) {
                if (!cached.contains(contactOf(row))) {
                    items.add(row);
                }
            }
        }
        Logger.info("RemoteContactManager search %s count=%d", keyword, items.size());
        SearchResult result = new SearchResult(items, 0, 0);
        result.setTotal(0);
        return result;
    }

    /** A contact row's contact, by its kind and id. */
    private static String contactOf(AlphaListItem row) {
        ContactsModel contact = (ContactsModel) row.getData();
        return contact.getContactsType() + ":" + contact.getId();
    }

    private static List<AlphaListItem> asContactRows(List<AlphaListItem> rows) {
        List<AlphaListItem> items = new ArrayList<>();
        if (rows == null) {
            return items;
        }
        for (AlphaListItem row : rows) {
            row.setItemType(TYPE_CONTACT);
            items.add(row);
        }
        return items;
    }
}
