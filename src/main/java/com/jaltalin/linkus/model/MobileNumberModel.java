package com.jaltalin.linkus.model;

/**
 * One number of a phone contact with its phone type.
 */
public class MobileNumberModel {

    private final String value;
    /** Phone type (ContactsContract Phone.TYPE). */
    private final int numberKey;

    public MobileNumberModel(String value, int numberKey) {
        this.value = value;
        this.numberKey = numberKey;
    }

    public String getValue() {
        return value;
    }

    public int getNumberKey() {
        return numberKey;
    }
}
