package selection;

import android.text.TextUtils;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.model.SelectedModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.extension.sync.ExtensionManager;
import app.extension.sync.OrganizationManager;
import app.manager.AppManager;

/**
 * The multi-select state shared by the contact pickers of one selection (e.g. the members added
 * to a conference): which contacts are picked and with which number, and which are fixed because
 * they are already members of the conference being edited.
 * <p>
 * A picked contact is known by its identity (an extension by its number, a phone contact or PBX
 * contact by its id, anything else by its number), so a row stays checked when lists are rebuilt.
 * Each pick keeps the number as picked, and the route prefix and rewritten number chosen for it;
 * the rewritten number, when there is one, is the number that is dialled.
 */
public class SelectionManager {

    /** A conference holds at most this many members, existing ones included. */
    private static final int MAX_CONFERENCE_MEMBERS = 9;

    private static volatile SelectionManager instance;

    /** Picks in the order they were made, by contact key. */
    private final Map<String, Pick> picks = new LinkedHashMap<>();
    private ConferenceModel conference;

    public static SelectionManager getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                if (instance == null) {
                    instance = new SelectionManager();
                }
            }
        }
        return instance;
    }

    /** One picked contact. */
    private static final class Pick {
        final AlphaListItem item;
        String number;
        String prefix;
        String newNumber;
        SelectedModel selected;

        Pick(AlphaListItem item, String number, String prefix, String newNumber) {
            this.item = item;
            set(number, prefix, newNumber);
        }

        void set(String number, String prefix, String newNumber) {
            this.number = number;
            this.prefix = prefix == null ? "" : prefix;
            this.newNumber = newNumber == null ? "" : newNumber;
            Object data = item.getData();
            int itemType = data instanceof ExtensionModel ? 0 : 1;
            String dialled = TextUtils.isEmpty(this.newNumber) ? number : this.newNumber;
            String name = TextUtils.isEmpty(item.getName()) ? number : item.getName();
            selected = new SelectedModel(itemType, name, dialled, AppManager.photoJson(data));
        }

        /** The numbers this pick takes: as picked and as dialled. */
        boolean takes(String n) {
            return !TextUtils.isEmpty(n) && (n.equals(number) || n.equals(newNumber));
        }
    }

    // ---------------------------------------------------------------- the conference

    /** Starts a selection for {@code conference}: its members are fixed and count to the limit. */
    public synchronized void setConference(ConferenceModel conference) {
        this.conference = conference;
        picks.clear();
    }

    /** Forgets the picks and the conference. */
    public synchronized void clear() {
        picks.clear();
        conference = null;
    }

    private boolean isMember(String number) {
        if (conference == null || TextUtils.isEmpty(number) || conference.getMemberList() == null) {
            return false;
        }
        for (ConferenceMemberModel member : conference.getMemberList()) {
            if (number.equals(member.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /** How many more contacts may be picked, or -1 without a limit. */
    private int remaining() {
        if (conference == null) {
            return -1;
        }
        int members = conference.getMemberList() == null ? 0 : conference.getMemberList().size();
        return Math.max(0, MAX_CONFERENCE_MEMBERS - members - picks.size());
    }

    // ---------------------------------------------------------------- states of a row

    /** The row is the logged-in user's own extension, which cannot be added. */
    public synchronized boolean isSelfMember(AlphaListItem item) {
        String own = ExtensionManager.getInstance().getLoginExtensionNumber();
        if (TextUtils.isEmpty(own) || item == null) {
            return false;
        }
        Object data = item.getData();
        if (data instanceof ExtensionModel) {
            return own.equals(((ExtensionModel) data).getExtension());
        }
        return own.equals(item.getNumber());
    }

    /** The row's contact is already a member of the conference: shown checked, not changeable. */
    public synchronized boolean isDefault(AlphaListItem item) {
        if (item == null || conference == null) {
            return false;
        }
        for (String number : numbersOf(item)) {
            if (isMember(number)) {
                return true;
            }
        }
        return false;
    }

    /** Same as {@link #isDefault(AlphaListItem)}. */
    public boolean isDefaultSelected(AlphaListItem item) {
        return isDefault(item);
    }

    /** Same as {@link #isDefault(AlphaListItem)}. */
    public boolean isFixed(AlphaListItem item) {
        return isDefault(item);
    }

    /** Same as {@link #isDefault(AlphaListItem)}. */
    public boolean isLocked(AlphaListItem item) {
        return isDefault(item);
    }

    /** The row cannot be picked: it is the user's own extension or already a member. */
    public boolean isDisabled(AlphaListItem item) {
        return isSelfMember(item) || isDefault(item);
    }

    /** Same as {@link #isDisabled(AlphaListItem)}. */
    public boolean isExcluded(AlphaListItem item) {
        return isDisabled(item);
    }

    /** The row's contact is picked. */
    public synchronized boolean isSelected(AlphaListItem item) {
        return item != null && picks.containsKey(keyOf(item));
    }

    /** The row's contact is picked, or its number is already taken by a pick or a member. */
    public synchronized boolean contains(AlphaListItem item) {
        return isSelected(item) || (item != null && isDuplicate(item.getNumber()));
    }

    /** The row's number is already taken by a pick of another contact or by a member. */
    public synchronized boolean isDuplicate(AlphaListItem item) {
        return item != null && isDuplicate(item.getNumber());
    }

    /** {@code number} is already picked (as picked or as dialled) or is a member's number. */
    public synchronized boolean isDuplicate(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        if (isMember(number)) {
            return true;
        }
        for (Pick pick : picks.values()) {
            if (pick.takes(number)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- picking

    /**
     * Picks the row's contact with {@code number}; {@code prefix} and {@code newNumber} are the
     * route chosen for it ("" for none). A contact picked already gets the new numbers.
     */
    public synchronized void add(AlphaListItem item, String number, String prefix, String newNumber) {
        if (item == null || TextUtils.isEmpty(number)) {
            return;
        }
        String key = keyOf(item);
        Pick pick = picks.get(key);
        if (pick != null) {
            pick.set(number, prefix, newNumber);
        } else {
            picks.put(key, new Pick(item, number, prefix, newNumber));
        }
    }

    /** Changes the numbers of a picked contact; a contact not picked is left alone. */
    public synchronized void update(AlphaListItem item, String number, String prefix, String newNumber) {
        if (item == null) {
            return;
        }
        Pick pick = picks.get(keyOf(item));
        if (pick != null && !TextUtils.isEmpty(number)) {
            pick.set(number, prefix, newNumber);
        }
    }

    /** Drops the row's contact from the picks. */
    public synchronized void remove(AlphaListItem item) {
        if (item != null) {
            picks.remove(keyOf(item));
        }
    }

    /** Same as {@link #remove(AlphaListItem)}. */
    public void unselect(AlphaListItem item) {
        remove(item);
    }

    /** Drops a pick shown in the selection bar. */
    public synchronized void removeSelected(SelectedModel selected) {
        Iterator<Pick> it = picks.values().iterator();
        while (it.hasNext()) {
            Pick pick = it.next();
            if (pick.selected == selected
                    || (selected != null && TextUtils.equals(pick.selected.getNumber(), selected.getNumber()))) {
                it.remove();
                return;
            }
        }
    }

    /** The picks, in the order they were made, as the selection bar shows them. */
    public synchronized List<SelectedModel> getSelectedItems() {
        List<SelectedModel> list = new ArrayList<>(picks.size());
        for (Pick pick : picks.values()) {
            list.add(pick.selected);
        }
        return list;
    }

    public synchronized int getCount() {
        return picks.size();
    }

    /** Same as {@link #getCount()}. */
    public int getSelectedCount() {
        return getCount();
    }

    // ---------------------------------------------------------------- organizations

    private List<AlphaListItem> extensionsOf(OrganizationModel organization) {
        List<AlphaListItem> result = new ArrayList<>();
        if (organization == null) {
            return result;
        }
        List<AlphaListItem> members = OrganizationManager.getInstance().getOrgMembers(organization.getId());
        if (members != null) {
            for (AlphaListItem member : members) {
                if (member != null && member.getData() instanceof ExtensionModel) {
                    result.add(member);
                }
            }
        }
        return result;
    }

    /** Every extension of the organization is already a member (and there is at least one). */
    public synchronized boolean isOrganizationFixed(OrganizationModel organization) {
        List<AlphaListItem> extensions = extensionsOf(organization);
        if (extensions.isEmpty()) {
            return false;
        }
        for (AlphaListItem extension : extensions) {
            if (!isDefault(extension) && !isSelfMember(extension)) {
                return false;
            }
        }
        return true;
    }

    /** Same as {@link #isOrganizationFixed(OrganizationModel)}. */
    public boolean isOrganizationDefaultSelected(OrganizationModel organization) {
        return isOrganizationFixed(organization);
    }

    /** Every extension of the organization that can be picked is picked (and one at least is). */
    public synchronized boolean isOrganizationSelected(OrganizationModel organization) {
        boolean any = false;
        for (AlphaListItem extension : extensionsOf(organization)) {
            if (isDisabled(extension)) {
                continue;
            }
            if (!isSelected(extension)) {
                return false;
            }
            any = true;
        }
        return any;
    }

    /**
     * Nothing of the organization can be added: each of its extensions that is neither fixed nor
     * the user's own has its number taken by another pick.
     */
    public synchronized boolean isOrganizationDuplicate(OrganizationModel organization) {
        boolean any = false;
        for (AlphaListItem extension : extensionsOf(organization)) {
            if (isDisabled(extension)) {
                continue;
            }
            any = true;
            if (isSelected(extension) || !isDuplicate(extension)) {
                return false;
            }
        }
        return any;
    }

    /**
     * Picks every extension of the organization that can be picked, with its own number.
     *
     * @return 0 when extensions were added, -2 when they would pass the member limit (nothing is
     * added then), -1 when there was nothing to add
     */
    public synchronized int selectOrganization(OrganizationModel organization) {
        List<AlphaListItem> toAdd = new ArrayList<>();
        for (AlphaListItem extension : extensionsOf(organization)) {
            if (isDisabled(extension) || isSelected(extension) || isDuplicate(extension)) {
                continue;
            }
            toAdd.add(extension);
        }
        if (toAdd.isEmpty()) {
            return -1;
        }
        int remaining = remaining();
        if (remaining >= 0 && toAdd.size() > remaining) {
            return -2;
        }
        for (AlphaListItem extension : toAdd) {
            add(extension, numberOf(extension), "", "");
        }
        return 0;
    }

    /** Drops every picked extension of the organization. */
    public synchronized void unselectOrganization(OrganizationModel organization) {
        for (AlphaListItem extension : extensionsOf(organization)) {
            picks.remove(keyOf(extension));
        }
    }

    // ---------------------------------------------------------------- keys

    private static String numberOf(AlphaListItem item) {
        Object data = item.getData();
        if (data instanceof ExtensionModel && TextUtils.isEmpty(item.getNumber())) {
            return ((ExtensionModel) data).getExtension();
        }
        return item.getNumber();
    }

    /** The numbers a row stands for: an extension's number and mobile, else the row's number. */
    private static List<String> numbersOf(AlphaListItem item) {
        List<String> numbers = new ArrayList<>(2);
        Object data = item.getData();
        if (data instanceof ExtensionModel) {
            ExtensionModel extension = (ExtensionModel) data;
            numbers.add(extension.getExtension());
            if (!TextUtils.isEmpty(item.getNumber()) && !item.getNumber().equals(extension.getExtension())) {
                numbers.add(item.getNumber());
            }
        } else {
            numbers.add(item.getNumber());
        }
        return numbers;
    }

    private static String keyOf(AlphaListItem item) {
        Object data = item.getData();
        if (data instanceof ExtensionModel) {
            return "ext:" + ((ExtensionModel) data).getExtension();
        }
        if (data instanceof MobileContactModel) {
            return "mobile:" + ((MobileContactModel) data).getId();
        }
        if (data instanceof ContactsModel) {
            ContactsModel contact = (ContactsModel) data;
            return "contact:" + contact.getContactsType() + ":" + contact.getId();
        }
        return "number:" + item.getNumber();
    }
}
