/*
 * A contact record with nine separate number fields, filled by setters or by fastjson.
 * getDisplayName derives the name to show: the trimmed first and last name, then the company, then
 * the first non-empty number. The helper join assembles the name part. serialize = false keeps
 * that derived value out of JSON output. No field is validated, so any of them may be null.
 */
package com.jaltalin.linkus.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A company or personal contact of the PBX, with its names, numbers and phonebooks. Field names
 * are the PBX's contact keys.
 */
public class ContactsModel implements Serializable {

    private int id;
    /** 0 company contact, -1 personal contact. */
    private int contactsType;
    /**
     * First part of the display name; getDisplayName trims it and puts it before lastname.
     */
    private String firstname;
    private String lastname;
    private String company;
    private String email;
    private String remark;
    /** Above 0 when the contact is a favourite. */
    private int favorite;
    /**
     * getDisplayName searches the nine number fields in declaration order, from businessnum
     * through othernum, skipping the email.
     */
    private String businessnum;
    private String businessnum2;
    private String mobile;
    private String mobile2;
    private String homenum;
    private String homenum2;
    private String businessfax;
    private String homefax;
    private String othernum;
    /** Phonebooks the contact is in. */
    private List<PhoneBookModel> phoneBookModels;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContactsType() {
        return contactsType;
    }

    public void setContactsType(int contactsType) {
        this.contactsType = contactsType;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getBusinessnum() {
        return businessnum;
    }

    public void setBusinessnum(String businessnum) {
        this.businessnum = businessnum;
    }

    public String getBusinessnum2() {
        return businessnum2;
    }

    public void setBusinessnum2(String businessnum2) {
        this.businessnum2 = businessnum2;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getHomenum() {
        return homenum;
    }

    public void setHomenum(String homenum) {
        this.homenum = homenum;
    }

    public String getHomenum2() {
        return homenum2;
    }

    public void setHomenum2(String homenum2) {
        this.homenum2 = homenum2;
    }

    public String getBusinessfax() {
        return businessfax;
    }

    public void setBusinessfax(String businessfax) {
        this.businessfax = businessfax;
    }

    public String getHomefax() {
        return homefax;
    }

    public void setHomefax(String homefax) {
        this.homefax = homefax;
    }

    public String getOthernum() {
        return othernum;
    }

    public void setOthernum(String othernum) {
        this.othernum = othernum;
    }

    public List<PhoneBookModel> getPhoneBookModels() {
        return phoneBookModels;
    }

    public void setPhoneBookModels(List<PhoneBookModel> phoneBookModels) {
        this.phoneBookModels = phoneBookModels;
    }

    /**
     * The name shown: first and last name, else the company, else the first number.
     */
    @JSONField(serialize = false)
    public String getDisplayName() {
        // The joined name wins even when only one part is set, e.g. a contact with just firstname
        // "Ann" shows "Ann".
        String name = join(firstname, lastname);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // The company is only used when the name is empty, and is returned untrimmed.
        if (!TextUtils.isEmpty(company)) {
            return company;
        }
        // Takes the first non-empty number in the array's order. For example, with only mobile2
        // and othernum set, mobile2 is shown.
        for (String number : new String[]{businessnum, businessnum2, mobile, mobile2, homenum, homenum2,
                businessfax, homefax, othernum}) {
            if (!TextUtils.isEmpty(number)) {
                return number;
            }
        }
        // Returns an empty string, not null, when nothing is set, so callers can use the result
        // without a null check.
        return "";
    }

    private static String join(String first, String last) {
        StringBuilder sb = new StringBuilder();
        // Each part is trimmed before it is appended. A space goes between them only when
        // something is already in the builder, so "Ann" with a null last name gives "Ann".
        if (!TextUtils.isEmpty(first)) {
            sb.append(first.trim());
        }
        if (!TextUtils.isEmpty(last)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(last.trim());
        }
        // The last trim covers an all-blank last name. "Ann" with "  " builds "Ann " and trims to
        // "Ann". A first name of "   " alone builds "", so getDisplayName falls through to the
        // company.
        return sb.toString().trim();
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only some of the fields; the phonebook list is printed through its own toString.
        return "ContactsModel{id=" + id + ", contactsType=" + contactsType + ", firstname='" + firstname
                + "', lastname='" + lastname + "', company='" + company + "', mobile='" + mobile
                + "', businessnum='" + businessnum + "', phoneBookModels=" + phoneBookModels + "}";
    }
}
