/*
 * Finds where an upper-cased filter hits a list item's name, pinyin, remark or number, stores the
 * match bounds on the item, and appends hits to the caller's result list. filterItem and
 * filterItemSimple are the entry points; they check the name first and then hand over to matchName
 * for the number or matchFields for the remark and number. A bound of -1 means no match.
 * removeDuplicates and filterMatched later read the name and number bounds to thin runs of
 * adjacent items sharing one data object, and markSections sets first and last flags per section.
 */
package com.jaltalin.linkus.business.main.directory;

import android.text.TextUtils;

import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ContactSearchHelper {
    /**
     * filter must already be upper-cased. Example: number "8001" with filter "00" gives start 1
     * and end 3. duplicate means the item was already added, so it is not added again; with
     * removeUnMatched true an unmatched item is still added, with bounds -1. An empty number
     * returns at once and leaves the list unchanged.
     */
    private void matchName(AlphaListItem item, ArrayList<AlphaListItem> listItems, String filter, boolean duplicate, boolean removeUnMatched) {
        if (TextUtils.isEmpty(item.getNumber())) {
            return;
        }
        int searchLength = filter.length();
        int nameStart = item.getNumber().toUpperCase().indexOf(filter);
        if (nameStart != -1) {
            item.setNumberStart(nameStart);
            item.setNumberEnd(nameStart + searchLength);
            if (!duplicate) {
                listItems.add(item);
            }
        } else {
            item.setNumberStart(-1);
            item.setNumberEnd(-1);
            if (!duplicate && removeUnMatched) {
                listItems.add(item);
            }
        }
    }

    /**
     * item.getRemark() must be non-null, which filterItem ensures. duplicate is set locally once
     * the remark hit adds the item, so one call adds the item at most once.
     */
    private void matchFields(AlphaListItem item, ArrayList<AlphaListItem> listItems, String filter, boolean duplicate, boolean removeUnMatched) {
        int searchLength = filter.length();
        int fieldsStart = item.getRemark().toUpperCase().indexOf(filter);
        if (fieldsStart != -1) {
            item.setRemarkStart(fieldsStart);
            item.setRemarkEnd(fieldsStart + searchLength);
            if (!duplicate) {
                listItems.add(item);
                duplicate = true;
            }
        } else {
            item.setRemarkStart(-1);
            item.setRemarkEnd(-1);
        }
        // Only the remark is checked by the caller; an empty number leaves the number marks untouched.
        if (TextUtils.isEmpty(item.getNumber())) {
            return;
        }
        int nameStart = item.getNumber().toUpperCase().indexOf(filter);
        if (nameStart != -1) {
            item.setNumberStart(nameStart);
            item.setNumberEnd(nameStart + searchLength);
            if (!duplicate) {
                listItems.add(item);
            }
        } else {
            item.setNumberStart(-1);
            item.setNumberEnd(-1);
            if (!duplicate && removeUnMatched) {
                listItems.add(item);
            }
        }
    }

    /**
     * Name-only search with no pinyin step: a name hit adds the item; otherwise the number step
     * runs with removeUnMatched true, so an item with a non-empty number is added whether or not
     * it matches, and an item with neither is left out.
     */
    public void filterItemSimple(ArrayList<AlphaListItem> listItems, String filter, AlphaListItem item) {
        filter = filter.toUpperCase();
        int searchLength = filter.length();
        int nameStart = item.getName().toUpperCase(Locale.getDefault()).indexOf(filter);
        if (nameStart != -1) {
            // 匹配到 name
            item.setNameStart(nameStart);
            item.setNameEnd(nameStart + searchLength);
            listItems.add(item);
        } else {
            item.setNameStart(-1);
            item.setNameEnd(-1);

            matchName(item, listItems, filter, false, true);
        }
    }

    /**
     * isSame records whether the name step already added the item, so each call adds it at most
     * once. The remark step runs only when mSearchTypeRemoveTip is true and a remark exists;
     * otherwise the number step runs.
     */
    public void filterItem(ArrayList<AlphaListItem> listItems, String filter, AlphaListItem item, boolean mSearchEmptyRemoveTip, boolean mSearchTypeRemoveTip) {
        filter = filter.toUpperCase();
        int searchLength = filter.length();
        int nameStart = item.getName().toUpperCase(Locale.getDefault()).indexOf(filter);

        if (nameStart == -1) {
            if (item.getPinyin() != null) {
                // Element 0 is the match start or -1, and element 1 the match length, which
                // replaces filter.length() for the name end bound.
                int[] pinYin = item.getPinyin().match(filter, false);
                nameStart = pinYin[0];
                if (nameStart != -1) {
                    searchLength = pinYin[1];
                }
            }
        }

        boolean isSame = false;
        if (nameStart != -1) {
            item.setNameStart(nameStart);
            item.setNameEnd(nameStart + searchLength);
            listItems.add(item);
            isSame = true;
        } else {
            item.setNameStart(-1);
            item.setNameEnd(-1);
        }
        if (mSearchTypeRemoveTip &&
                !TextUtils.isEmpty(item.getRemark())) {
            matchFields(item, listItems, filter, isSame, mSearchEmptyRemoveTip);
        } else {
            matchName(item, listItems, filter, isSame, mSearchEmptyRemoveTip);
        }
    }

    /**
     * Clears old flags, then marks section edges. Example: sections A, A, B give item 0 first,
     * item 1 last, and item 2 both first and last.
     */
    public void markSections(ArrayList<AlphaListItem> alphaListItems) {
        if (CollectionUtils.isNotEmpty(alphaListItems)) {
            int start = -1;
            int maxI = alphaListItems.size();
            AlphaListItem item;
            for (int i = 0; i < maxI; i++) {
                item = alphaListItems.get(i);
                item.setFirstInSection(false);
                item.setLastInSection(false);
                if (start != item.getSection()) {
                    // A section change closes the previous item's section, so the last flag is set
                    // one step behind.
                    if (i > 0) alphaListItems.get(i - 1).setLastInSection(true);
                    item.setFirstInSection(true);
                    start = item.getSection();
                }
                if (i == maxI - 1) {
                    item.setLastInSection(true);
                }
            }
        }
    }


    /**
     * 去除与同组首项数据相同的重复项，优先保留匹配到电话的项
     */
    public void removeDuplicates(ArrayList<AlphaListItem> alphaListItems) {
        if (CollectionUtils.isNotEmpty(alphaListItems)) {
            int max = alphaListItems.size();
            ArrayList<AlphaListItem> duplicates = new ArrayList<>();
            Object sameObj = null;
            int sameI = 0;
            // Runs of consecutive items with equal data are compared with the run's kept item,
            // first the run's first item, then the number match that replaces it. A number match
            // is kept in preference. Items are removed only after the loop, so indices stay valid.
            for (int i = 0; i < max; i++) {
                AlphaListItem item = alphaListItems.get(i);
                if (sameObj == null) {
                    sameObj = item.getData();
                    sameI = 0;
                } else {
                    if (sameObj.equals(item.getData())) {
                        AlphaListItem sameItem = alphaListItems.get(sameI);
                        if (sameItem.getNumberStart() > -1) {
                            duplicates.add(item);
                        } else if (item.getNumberStart() > -1) {
                            duplicates.add(alphaListItems.get(sameI));
                            sameI = i;
                        } else {
                            duplicates.add(item);
                        }
                    } else {
                        sameObj = item.getData();
                        sameI = i;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(duplicates)) {
                alphaListItems.removeAll(duplicates);
            }
        }
    }

    /**
     * 同一数据的项中，若有匹配到电话的项，则只保留匹配到名称或电话的项
     */
    public List<AlphaListItem> filterMatched(ArrayList<AlphaListItem> alphaListItems) {
        List<AlphaListItem> result = new ArrayList<>();
        Object obj = null;
        boolean hasPhone = false;

        // Unmatched items of the current run wait here and reach result only if no item in that
        // run matched by number. Because matched items are added at once, unmatched ones can move
        // behind them: run [unmatched A, name-matched B] gives [B, A].
        List<AlphaListItem> temps = new ArrayList<>();

        for (AlphaListItem item : alphaListItems) {
            if (!Objects.equals(obj, item.getData())) {
                if (!hasPhone) {
                    // Temps 移入 result
                    result.addAll(temps);
                }

                // 记录新数据
                temps.clear();
                obj = item.getData();
                hasPhone = false;
            }

            if (item.getNameStart() > -1) {//匹配到名称
                result.add(item);

            } else if (item.getNumberStart() > -1) {//匹配到电话
                result.add(item);
                hasPhone = true;

            } else if (!hasPhone) {
                temps.add(item);
            }
        }

        // Flushes the last run, which no later data change closes.
        if (!hasPhone) {
            result.addAll(temps);
        }

        return result;
    }


    private static volatile ContactSearchHelper sSearchHelper;

    /**
     * Double-checked locking on the volatile field creates the one instance lazily, even when the
     * first calls arrive at the same time.
     */
    public static ContactSearchHelper getInstance() {
        if (sSearchHelper == null) {
            synchronized (ContactSearchHelper.class) {
                if (sSearchHelper == null) {
                    sSearchHelper = new ContactSearchHelper();
                }
            }
        }
        return sSearchHelper;
    }
}
