package com.jaltalin.linkus.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaIndex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A contact of the phone's address book with its numbers, each with its phone type
 * (ContactsContract Phone.TYPE).
 */
public class MobileContactModel implements Serializable {

    private long id;
    private String name;
    /** Thumbnail photo. */
    private String photoUri;
    /** Full-size photo. */
    private String photoHDUri;
    private final List<Integer> numberKeys = new ArrayList<>();
    private final List<String> numbers = new ArrayList<>();
    private String sortLetters;
    private AlphaIndex pinyinModel;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoHDUri() {
        return photoHDUri;
    }

    public void setPhotoHDUri(String photoHDUri) {
        this.photoHDUri = photoHDUri;
    }

    /**
     * Adds a number of the given phone type; a number the contact already has is not added again.
     */
    public void appendToNumberArray(int type, String number) {
        if (TextUtils.isEmpty(number) || numbers.contains(number)) {
            return;
        }
        numberKeys.add(type);
        numbers.add(number);
    }

    /**
     * The numbers by phone type, in the order they were added (the first number of each type).
     */
    @JSONField(serialize = false)
    public Map<Integer, String> getNumberArray() {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (int i = 0; i < numbers.size(); i++) {
            if (!map.containsKey(numberKeys.get(i))) {
                map.put(numberKeys.get(i), numbers.get(i));
            }
        }
        return map;
    }

    /**
     * The phone type of each number, in the order of {@link #getNumberStrArray()}.
     */
    @JSONField(serialize = false)
    public int[] getNumberKeyArray() {
        int[] keys = new int[numberKeys.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = numberKeys.get(i);
        }
        return keys;
    }

    @JSONField(serialize = false)
    public String[] getNumberStrArray() {
        return numbers.toArray(new String[0]);
    }

    public boolean containsNumber(String number) {
        return !TextUtils.isEmpty(number) && numbers.contains(number);
    }

    /**
     * Builds the name's spelling index and the letter the contact is listed under.
     */
    public void initSortLetters() {
        pinyinModel = AlphaHelper.getInstance().parse(name);
        sortLetters = pinyinModel.getSortLetter();
    }

    /** Index letter "A" to "Z" or "#"; null until {@link #initSortLetters()}. */
    public String getSortLetters() {
        return sortLetters;
    }

    @JSONField(serialize = false)
    public AlphaIndex getPinyinModel() {
        if (pinyinModel == null) {
            pinyinModel = AlphaHelper.getInstance().parse(name);
        }
        return pinyinModel;
    }

    @NonNull
    @Override
    public String toString() {
        return "MobileContactModel{id=" + id + ", name='" + name + "', numbers=" + numbers + "}";
    }
}
