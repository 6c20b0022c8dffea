/*
 * Builds the phone's address-book list for the contact directory. initData flattens the contacts
 * from MobileContactManager into one AlphaListItem per non-empty number, each carrying the
 * contact's name, pinyin data, sort letters, number type and the contact itself; the filter
 * overrides report false.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.text.TextUtils;

import app.call.MobileContactManager;

import com.jaltalin.linkus.business.main.directory.BaseContactDirectory;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MobileContactDirectory extends BaseContactDirectory {

    @Override
    public void initData() {
        // The list is replaced on every call, so running initData again rebuilds it rather than
        // appending duplicates.
        allSortModels = new ArrayList<>();

        List<MobileContactModel> contacts = MobileContactManager.getInstance().getContacts();
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (MobileContactModel contact : contacts) {
                Map<Integer, String> mobileNumberArray = contact.getNumberArray();
                if (CollectionUtils.isNotEmptyMap(mobileNumberArray)) {
                    // A contact with several numbers yields several items: numbers {1:"123", 2:""}
                    // give one item for "123", and the empty number is skipped by the check below.
                    for (Map.Entry<Integer, String> entry : mobileNumberArray.entrySet()) {
                        String number = entry.getValue();
                        int numberType = entry.getKey();
                        if (!TextUtils.isEmpty(number)) {
                            AlphaListItem model = new AlphaListItem();
                            model.setName(contact.getName());
                            model.setPinyinModel(contact.getPinyinModel());
                            model.setSortLetters(contact.getSortLetters());
                            model.setNumber(number);
                            model.setNumberType(numberType);
                            model.setContact(contact);
                            allSortModels.add(model);
                        }
                    }
                }
            }
        }
    }


    @Override
    public List<AlphaListItem> searchContactsFromDB(String search) {
        // This directory does no database search and hands callers null for any query.
        return null;
    }

    @Override
    public boolean isFilterExtension() {
        return false;
    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }
}
