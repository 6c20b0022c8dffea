package app.extension.sync;

import android.text.TextUtils;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * What every way of syncing the extension directory shares: the stored extensions as rows of a
 * letter-indexed list. The subclasses differ only in how they bring the extensions from the PBX
 * (ExtensionManager's full sync, ExtensionDetailSync's incremental one).
 */
public abstract class ExtensionManagerBase extends ExtensionSyncBase {

    /**
     * Item type (and type) of an extension row in the directory lists.
     */
    static final int ITEM_TYPE_EXTENSION = 0;

    /**
     * Every stored extension, the user's own included, sorted by index letter and name.
     */
    @Override
    public List<AlphaListItem> getAlphaList() {
        return getFilteredAlphaList(false, true);
    }

    /**
     * The stored extensions as sorted list rows. withExtId keeps only extensions that have a PBX
     * id (ids of 0 or less are left out); includeMine keeps the logged-in user's own extension.
     */
    @Override
    public List<AlphaListItem> getFilteredAlphaList(boolean withExtId, boolean includeMine) {
        List<ExtensionModel> extensions = ExtensionManager.getInstance().getExtensionList(!includeMine);
        List<ExtensionModel> kept = new ArrayList<>(extensions.size());
        for (ExtensionModel extension : extensions) {
            if (withExtId && extension.getExtId() <= 0) {
                continue;
            }
            kept.add(extension);
        }
        sortExtensions(kept);
        return toAlphaItems(kept);
    }

    /**
     * Orders extensions by index letter, with "#" after "Z", then by name and number.
     */
    static void sortExtensions(List<ExtensionModel> extensions) {
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(extensions, new Comparator<ExtensionModel>() {
            @Override
            public int compare(ExtensionModel o1, ExtensionModel o2) {
                String letter1 = letterOf(o1.getSortLetters());
                String letter2 = letterOf(o2.getSortLetters());
                if (!letter1.equals(letter2)) {
                    if ("#".equals(letter1)) {
                        return 1;
                    }
                    if ("#".equals(letter2)) {
                        return -1;
                    }
                    return letter1.compareTo(letter2);
                }
                int byName = collator.compare(nameOf(o1), nameOf(o2));
                if (byName != 0) {
                    return byName;
                }
                return o1.getExtension().compareTo(o2.getExtension());
            }
        });
    }

    /**
     * One row per extension: name and number, the extension as data, type and item type 0. The
     * first row of each letter starts a section, the last one ends it, and the list's last row is
     * flagged.
     */
    static List<AlphaListItem> toAlphaItems(List<ExtensionModel> extensions) {
        List<AlphaListItem> items = new ArrayList<>(extensions.size());
        String lastLetter = null;
        for (ExtensionModel extension : extensions) {
            AlphaListItem<ExtensionModel> item = toAlphaItem(extension);
            String letter = item.getSortLetters();
            if (!TextUtils.equals(letter, lastLetter)) {
                item.setSectionStart(true);
                if (!items.isEmpty()) {
                    items.get(items.size() - 1).setSectionEnd(true);
                }
                lastLetter = letter;
            }
            items.add(item);
        }
        if (!items.isEmpty()) {
            items.get(0).setFirst(true);
            AlphaListItem last = items.get(items.size() - 1);
            last.setSectionEnd(true);
            last.setLast(true);
        }
        return items;
    }

    static AlphaListItem<ExtensionModel> toAlphaItem(ExtensionModel extension) {
        AlphaListItem<ExtensionModel> item = new AlphaListItem<>();
        item.setData(extension);
        item.setName(nameOf(extension));
        item.setNumber(extension.getExtension());
        item.setPinyinModel(extension.getPinyinModel());
        item.setSortLetters(letterOf(extension.getSortLetters()));
        item.setType(ITEM_TYPE_EXTENSION);
        item.setItemType(ITEM_TYPE_EXTENSION);
        return item;
    }

    private static String nameOf(ExtensionModel extension) {
        return extension.getName() == null ? "" : extension.getName();
    }

    private static String letterOf(String sortLetters) {
        return TextUtils.isEmpty(sortLetters) ? "#" : sortLetters.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
