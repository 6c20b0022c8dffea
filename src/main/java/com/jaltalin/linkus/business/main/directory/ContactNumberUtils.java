/*
 * Converts between a ContactsModel and lists of its phone numbers or editable fields.
 * toNumberArray and toNumberItems read the nine number fields in one fixed order (business,
 * business 2, mobile, mobile 2, home, home 2, business fax, home fax, other) and skip empty ones.
 * toNumberItems tags each number with the SettingsManager.NUMBER_TAGS entry at the same position.
 * fillNumberFields writes items back through that same tag-to-field mapping, so items built by
 * toNumberItems land in the fields they came from. fillNameFields does the same for name, company
 * and email items keyed by string resource ids, and findUnusedTag picks a tag for a newly added
 * number item.
 */
package com.jaltalin.linkus.business.main.directory;

import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.NumberItemModel;

import settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class ContactNumberUtils {
    /**
     * Returns the non-empty numbers of contactsModel in the fixed field order; TextUtils.isEmpty
     * treats both null and "" as empty, and contactsModel itself must not be null. Example: only
     * mobile "123" and othernum "456" set gives {"123", "456"}.
     */
    public static String[] toNumberArray(ContactsModel contactsModel) {
        String[] data;
        List<String> numbers = new ArrayList<>();
        String businessnum = contactsModel.getBusinessnum();
        if (!TextUtils.isEmpty(businessnum)) {
            numbers.add(businessnum);
        }
        String businessnum2 = contactsModel.getBusinessnum2();
        if (!TextUtils.isEmpty(businessnum2)) {
            numbers.add(businessnum2);
        }
        String mobile = contactsModel.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            numbers.add(mobile);
        }
        String mobile2 = contactsModel.getMobile2();
        if (!TextUtils.isEmpty(mobile2)) {
            numbers.add(mobile2);
        }
        String homenum = contactsModel.getHomenum();
        if (!TextUtils.isEmpty(homenum)) {
            numbers.add(homenum);
        }
        String homenum2 = contactsModel.getHomenum2();
        if (!TextUtils.isEmpty(homenum2)) {
            numbers.add(homenum2);
        }
        String businessfax = contactsModel.getBusinessfax();
        if (!TextUtils.isEmpty(businessfax)) {
            numbers.add(businessfax);
        }
        String homefax = contactsModel.getHomefax();
        if (!TextUtils.isEmpty(homefax)) {
            numbers.add(homefax);
        }
        String othernum = contactsModel.getOthernum();
        if (!TextUtils.isEmpty(othernum)) {
            numbers.add(othernum);
        }

        // With no field set the result is a zero-length array rather than null, so callers can
        // loop over it directly.
        if (CollectionUtils.isNotEmpty(numbers)) {
            data = new String[numbers.size()];
            for (int i = 0; i < numbers.size(); i++) {
                data[i] = numbers.get(i);
            }
        } else {
            data = new String[0];
        }

        return data;
    }

    /**
     * Builds one NumberItemModel per non-empty number, tagged NUMBER_TAGS[0] to [8] by field
     * position and given 0 as the third argument. The order matches toNumberArray, so index i in
     * both results refers to the same number, and NUMBER_TAGS must hold at least nine entries.
     */
    public static List<NumberItemModel> toNumberItems(ContactsModel contactsModel) {
        List<NumberItemModel> items = new ArrayList<>();
        String businessnum = contactsModel.getBusinessnum();
        if (!TextUtils.isEmpty(businessnum)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[0], businessnum, 0));
        }
        String businessnum2 = contactsModel.getBusinessnum2();
        if (!TextUtils.isEmpty(businessnum2)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[1], businessnum2, 0));
        }
        String mobile = contactsModel.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[2], mobile, 0));
        }
        String mobile2 = contactsModel.getMobile2();
        if (!TextUtils.isEmpty(mobile2)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[3], mobile2, 0));
        }
        String homenum = contactsModel.getHomenum();
        if (!TextUtils.isEmpty(homenum)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[4], homenum, 0));
        }
        String homenum2 = contactsModel.getHomenum2();
        if (!TextUtils.isEmpty(homenum2)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[5], homenum2, 0));
        }
        String businessfax = contactsModel.getBusinessfax();
        if (!TextUtils.isEmpty(businessfax)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[6], businessfax, 0));
        }
        String homefax = contactsModel.getHomefax();
        if (!TextUtils.isEmpty(homefax)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[7], homefax, 0));
        }
        String othernum = contactsModel.getOthernum();
        if (!TextUtils.isEmpty(othernum)) {
            items.add(new NumberItemModel(SettingsManager.NUMBER_TAGS[8], othernum, 0));
        }
        return items;
    }

    /**
     * 找到一个未使用的 Tag，全部已使用时返回第一个
     */
    public static int findUnusedTag(List<NumberItemModel> items) {
        // Duplicate tags among the items do no harm here, since the list is only tested with
        // contains.
        List<Integer> tags = new ArrayList<>();
        for (NumberItemModel item : items) {
            tags.add(item.getTag());
        }
        // The lowest free position wins: items tagged NUMBER_TAGS[0] and NUMBER_TAGS[2] give
        // NUMBER_TAGS[1].
        int index = 0;
        for (int i = 0; i < SettingsManager.NUMBER_TAGS.length; i++) {
            if (!tags.contains(SettingsManager.NUMBER_TAGS[i])) {
                index = i;
                break;
            }
        }
        return SettingsManager.NUMBER_TAGS[index];
    }

    /**
     * Copies name, company and email values out of items, whose number field carries the text and
     * whose tag is a string resource id. All four fields are reset to "" first, so a field with no
     * matching item ends up empty instead of keeping its old value. When two items share a tag the
     * later one wins, and items with any other tag are ignored.
     */
    public static void fillNameFields(ContactsModel contactsModel, List<NumberItemModel> items) {
        contactsModel.setFirstname("");
        contactsModel.setLastname("");
        contactsModel.setCompany("");
        contactsModel.setEmail("");

        for (NumberItemModel item : items) {
            int tag = item.getTag();
            String number = item.getNumber();
            switch (tag) {
                case R.string.contacts_firstname:
                    contactsModel.setFirstname(number);
                    break;
                case R.string.contacts_lastname:
                    contactsModel.setLastname(number);
                    break;
                case R.string.contacts_company:
                    contactsModel.setCompany(number);
                    break;
                case R.string.feedback_email:
                    contactsModel.setEmail(number);
                    break;
            }
        }
    }

    /**
     * Rewrites the nine number fields from items: all are cleared to "" first, then each item of
     * item type 0 is matched against NUMBER_TAGS[0] to [8] in the same field order as
     * toNumberItems. Items of other types are skipped, a field with no matching item stays "", and
     * a repeated tag leaves the last item's number.
     */
    public static void fillNumberFields(ContactsModel contactsModel, List<NumberItemModel> items) {
        contactsModel.setBusinessnum("");
        contactsModel.setMobile("");
        contactsModel.setHomenum("");
        contactsModel.setBusinessnum2("");
        contactsModel.setMobile2("");
        contactsModel.setHomenum2("");
        contactsModel.setOthernum("");
        contactsModel.setBusinessfax("");
        contactsModel.setHomefax("");

        for (NumberItemModel item : items) {
            if (item.getItemType() == 0) {
                // Integer.valueOf(...).equals compares tag values, not references.
                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[0]).equals(item.getTag()))
                    contactsModel.setBusinessnum(item.getNumber());

                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[1]).equals(item.getTag()))
                    contactsModel.setBusinessnum2(item.getNumber());

                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[2]).equals(item.getTag()))
                    contactsModel.setMobile(item.getNumber());

                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[3]).equals(item.getTag()))
                    contactsModel.setMobile2(item.getNumber());

                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[4]).equals(item.getTag()))
                    contactsModel.setHomenum(item.getNumber());

                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[5]).equals(item.getTag()))
                    contactsModel.setHomenum2(item.getNumber());

                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[6]).equals(item.getTag()))
                    contactsModel.setBusinessfax(item.getNumber());

                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[7]).equals(item.getTag()))
                    contactsModel.setHomefax(item.getNumber());

                if (Integer.valueOf(SettingsManager.NUMBER_TAGS[8]).equals(item.getTag()))
                    contactsModel.setOthernum(item.getNumber());
            }
        }
    }
}
