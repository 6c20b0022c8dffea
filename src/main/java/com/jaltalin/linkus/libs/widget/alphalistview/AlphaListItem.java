package com.jaltalin.linkus.libs.widget.alphalistview;

import java.io.Serializable;

/**
 * One row of a sorted contact list with a letter index (extensions, phone contacts, company
 * contacts, call logs, conversations, ...). It wraps the row's data object and carries what the
 * list adapters draw: the name and number, the catalog letter the list is sorted and grouped by,
 * the spelling index used for searching, the ranges a search matched, and the row's place in its
 * section and in the whole list.
 *
 * <p>Many adapters read the same value under different names; those getters are documented as
 * aliases. Match ranges are -1 when nothing matched; an end offset is exclusive.
 */
public class AlphaListItem<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private T data;
    private String name;
    private String number;
    private String remark;
    /** Catalog letter ("A".."Z" or "#") the list groups and sorts by. */
    private String sortLetters;
    private String sortKey;
    private AlphaIndex alphaIndex;

    /** Kind of row as the list defines it (for some lists a number type or a label resource). */
    private int type;
    /** Where the row's contact comes from, as the list defines it. */
    private int sourceType;
    /** View type for multi-type adapters. */
    private int itemType;
    private int numberType;
    private int state;
    private int level;
    private Object tag;

    private int nameStart = -1;
    private int nameEnd = -1;
    private int numberStart = -1;
    private int numberEnd = -1;
    private int remarkStart = -1;
    private int remarkEnd = -1;

    /** First row of the whole list. */
    private boolean first;
    /** Last row of the whole list. */
    private boolean last;
    /** First row of its section (letter group or kind of contact): it shows the section header. */
    private boolean sectionStart;
    /** Last row of its section: it has no divider below it. */
    private boolean sectionEnd;
    private boolean header;
    /** Checked or selected (the same state under both names). */
    private boolean checked;
    private boolean defaultSelected;
    private boolean currentItem;
    private boolean enabled = true;

    public AlphaListItem() {
    }

    // ---- data

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** Same as {@link #getData()}. */
    public T getModel() {
        return data;
    }

    /** Same as {@link #setData(Object)}. */
    public void setModel(T model) {
        this.data = model;
    }

    /** Same as {@link #getData()}. */
    public T getItem() {
        return data;
    }

    /** Same as {@link #setData(Object)}. */
    public void setItem(T item) {
        this.data = item;
    }

    /** Same as {@link #getData()}. */
    public T getContent() {
        return data;
    }

    /** Same as {@link #getData()}, for rows that wrap a conversation. */
    public T getConversation() {
        return data;
    }

    /** Same as {@link #getData()}. */
    public T getValue() {
        return data;
    }

    /** Same as {@link #getData()}, for rows that wrap a list (the call logs of one number). */
    public T getDataList() {
        return data;
    }

    /** Same as {@link #setData(Object)}, for rows that wrap a list of call logs. */
    public void setCallLogs(T callLogs) {
        this.data = callLogs;
    }

    /** Same as {@link #setData(Object)}, for rows that wrap a phone contact. */
    public void setContact(T contact) {
        this.data = contact;
    }

    /** Same as {@link #setData(Object)}, for rows that wrap a phone contact. */
    public void setMobileContact(T contact) {
        this.data = contact;
    }

    // ---- texts

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Same as {@link #setName(String)}: the row's title is its name. */
    public void setTitle(String title) {
        this.name = title;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** The text shown after the row's type label: the number. */
    public String getDetail() {
        return number;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /** Same as {@link #setSortLetters(String)}. */
    public void setSortLetter(String sortLetter) {
        this.sortLetters = sortLetter;
    }

    /** The catalog header text: the sort letter. */
    public String getCatalog() {
        return sortLetters;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /** The spelling index of the name, used to match a search on the name's letters. */
    public AlphaIndex getAlphaIndex() {
        return alphaIndex;
    }

    /**
     * Sets the spelling index. When no sort letter was given yet, the index's letter is taken.
     */
    public void setAlphaIndex(AlphaIndex alphaIndex) {
        this.alphaIndex = alphaIndex;
        if (sortLetters == null && alphaIndex != null) {
            sortLetters = alphaIndex.getSortLetter();
        }
    }

    /** Same as {@link #getAlphaIndex()}. */
    public AlphaIndex getPinyin() {
        return alphaIndex;
    }

    /** Same as {@link #setAlphaIndex(AlphaIndex)}. */
    public void setPinyin(AlphaIndex pinyin) {
        setAlphaIndex(pinyin);
    }

    /** Same as {@link #getAlphaIndex()}. */
    public AlphaIndex getPinyinModel() {
        return alphaIndex;
    }

    /** Same as {@link #setAlphaIndex(AlphaIndex)}. */
    public void setPinyinModel(AlphaIndex pinyin) {
        setAlphaIndex(pinyin);
    }

    // ---- kinds

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The section a search result belongs to: its type. */
    public int getSection() {
        return type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /** Same as {@link #getItemType()}. */
    public int getViewType() {
        return itemType;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Indent level of the row (organization depth or indent in dp). */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Extra mark of the row; an Integer tag marks a "show more" row and names its tab. */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    // ---- match ranges

    public int getNameStart() {
        return nameStart;
    }

    public void setNameStart(int nameStart) {
        this.nameStart = nameStart;
    }

    public int getNameEnd() {
        return nameEnd;
    }

    public void setNameEnd(int nameEnd) {
        this.nameEnd = nameEnd;
    }

    /** Same as {@link #getNameStart()}. */
    public int getNameMatchStart() {
        return nameStart;
    }

    /** Same as {@link #setNameStart(int)}. */
    public void setNameMatchStart(int start) {
        this.nameStart = start;
    }

    /** Same as {@link #getNameEnd()}. */
    public int getNameMatchEnd() {
        return nameEnd;
    }

    /** Same as {@link #setNameEnd(int)}. */
    public void setNameMatchEnd(int end) {
        this.nameEnd = end;
    }

    /** Same as {@link #getNameStart()}. */
    public int getHighlightedNameStart() {
        return nameStart;
    }

    /** Same as {@link #getNameEnd()}. */
    public int getHighlightedNameEnd() {
        return nameEnd;
    }

    /** Same as {@link #getNameStart()}. */
    public int getHighlightStart() {
        return nameStart;
    }

    /** Same as {@link #getNameEnd()}. */
    public int getHighlightEnd() {
        return nameEnd;
    }

    /** Same as {@link #getNameStart()}. */
    public int getMatchStart() {
        return nameStart;
    }

    /** Same as {@link #getNameEnd()}. */
    public int getMatchEnd() {
        return nameEnd;
    }

    public int getNumberStart() {
        return numberStart;
    }

    public void setNumberStart(int numberStart) {
        this.numberStart = numberStart;
    }

    public int getNumberEnd() {
        return numberEnd;
    }

    public void setNumberEnd(int numberEnd) {
        this.numberEnd = numberEnd;
    }

    /** Same as {@link #getNumberStart()}. */
    public int getNumberMatchStart() {
        return numberStart;
    }

    /** Same as {@link #setNumberStart(int)}. */
    public void setNumberMatchStart(int start) {
        this.numberStart = start;
    }

    /** Same as {@link #getNumberEnd()}. */
    public int getNumberMatchEnd() {
        return numberEnd;
    }

    /** Same as {@link #setNumberEnd(int)}. */
    public void setNumberMatchEnd(int end) {
        this.numberEnd = end;
    }

    /** Same as {@link #getNumberStart()}. */
    public int getHighlightedNumberStart() {
        return numberStart;
    }

    /** Same as {@link #getNumberEnd()}. */
    public int getHighlightedNumberEnd() {
        return numberEnd;
    }

    /** Match range in {@link #getDetail()}: the number's. */
    public int getDetailMatchStart() {
        return numberStart;
    }

    /** Match range in {@link #getDetail()}: the number's. */
    public int getDetailMatchEnd() {
        return numberEnd;
    }

    public int getRemarkStart() {
        return remarkStart;
    }

    public void setRemarkStart(int remarkStart) {
        this.remarkStart = remarkStart;
    }

    public int getRemarkEnd() {
        return remarkEnd;
    }

    public void setRemarkEnd(int remarkEnd) {
        this.remarkEnd = remarkEnd;
    }

    /** Same as {@link #getRemarkStart()}. */
    public int getRemarkMatchStart() {
        return remarkStart;
    }

    /** Same as {@link #getRemarkEnd()}. */
    public int getRemarkMatchEnd() {
        return remarkEnd;
    }

    // ---- place in the whole list

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    /** Same as {@link #setLast(boolean)}. */
    public void setLastItem(boolean lastItem) {
        this.last = lastItem;
    }

    /** Same as {@link #isLast()}. */
    public boolean isLastItem() {
        return last;
    }

    /** Same as {@link #isLast()}. */
    public boolean isListLast() {
        return last;
    }

    /** Same as {@link #isLast()}. */
    public boolean isListEnd() {
        return last;
    }

    /** The gap after a section is left out after the list's last row. */
    public boolean shouldHideSpace() {
        return last;
    }

    /** Same as {@link #shouldHideSpace()}. */
    public boolean isSpaceHidden() {
        return last;
    }

    /** The divider below a row is left out at the end of its section or of the list. */
    public boolean isDividerGone() {
        return sectionEnd || last;
    }

    /** Same as {@link #isDividerGone()}. */
    public boolean isDividerHidden() {
        return isDividerGone();
    }

    // ---- place in its section

    public boolean isSectionStart() {
        return sectionStart;
    }

    public void setSectionStart(boolean sectionStart) {
        this.sectionStart = sectionStart;
    }

    public boolean isSectionEnd() {
        return sectionEnd;
    }

    public void setSectionEnd(boolean sectionEnd) {
        this.sectionEnd = sectionEnd;
    }

    /** Same as {@link #isSectionStart()}. */
    public boolean isFirstInSection() {
        return sectionStart;
    }

    /** Same as {@link #setSectionStart(boolean)}. */
    public void setFirstInSection(boolean firstInSection) {
        this.sectionStart = firstInSection;
    }

    /** Same as {@link #isSectionEnd()}. */
    public boolean isLastInSection() {
        return sectionEnd;
    }

    /** Same as {@link #setSectionEnd(boolean)}. */
    public void setLastInSection(boolean lastInSection) {
        this.sectionEnd = lastInSection;
    }

    /** Same as {@link #isSectionStart()}. */
    public boolean isFirstInGroup() {
        return sectionStart;
    }

    /** Same as {@link #isSectionEnd()}. */
    public boolean isLastInGroup() {
        return sectionEnd;
    }

    /** Same as {@link #isSectionStart()}. */
    public boolean isFirstOfGroup() {
        return sectionStart;
    }

    /** Same as {@link #isSectionEnd()}. */
    public boolean isLastOfGroup() {
        return sectionEnd;
    }

    /** Same as {@link #isSectionStart()}. */
    public boolean isGroupFirst() {
        return sectionStart;
    }

    /** Same as {@link #isSectionEnd()}. */
    public boolean isGroupLast() {
        return sectionEnd;
    }

    /** Whether the row shows the catalog (letter) header: it starts its section. */
    public boolean isCatalogHead() {
        return sectionStart;
    }

    /** Same as {@link #isCatalogHead()}. */
    public boolean isShowCatalog() {
        return sectionStart;
    }

    /** Same as {@link #isSectionEnd()}. */
    public boolean isLastInCatalog() {
        return sectionEnd;
    }

    /** Same as {@link #isSectionEnd()}. */
    public boolean isLastOfCatalog() {
        return sectionEnd;
    }

    // ---- states

    /** Whether the row is a header row (of a group of results). */
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Same as {@link #isChecked()}. */
    public boolean isSelected() {
        return checked;
    }

    /** Same as {@link #setChecked(boolean)}. */
    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    /** Whether the row is selected by default and cannot be unselected. */
    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    /** Whether the row is the current level of a navigation path. */
    public boolean isCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(boolean currentItem) {
        this.currentItem = currentItem;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "AlphaListItem{name='" + name + "', number='" + number + "', sortLetters='" + sortLetters
                + "', type=" + type + ", itemType=" + itemType + ", data=" + data + '}';
    }
}
