package com.jaltalin.linkus.libs.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * The character rules for the app's input fields and the checks run on submitted values.
 * <p>
 * The get...Filter / get...Pattern / create... methods return regular expressions. Those handed
 * to {@link ColorTextUtils} as input filters are character classes followed by "*", so they can
 * be applied to each typed character as well as to a whole value; the ...Rule / ...Filter values
 * handed to {@link #matches(String, String)} describe a whole value.
 */
public class InputFilterFactory {
    /** Digits only. */
    private static final String DIGITS = "[0-9]*";
    /** Dial string characters of S-series PBXs: digits, +, * and #. */
    private static final String S_NUMBER_CHARS = "[0-9+*#]*";
    /** Dial string characters of P-series PBXs: digits, +, -, *, #, parentheses and spaces. */
    private static final String P_NUMBER_CHARS = "[0-9+\\-*#() ]*";
    /** Name fields: anything but the characters the PBX rejects in names. */
    private static final String NAME_CHARS = "[^<>\"'&;\\\\|`^%$]*";
    /** Passwords: printable ASCII without spaces. */
    private static final String PASSWORD_CHARS = "[\\x21-\\x7E]*";
    /** Free text: anything but emoji and other characters outside the Basic Multilingual Plane. */
    private static final String TEXT_CHARS = "[^\\x{10000}-\\x{10FFFF}\\uD800-\\uDFFF]*";

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");
    /** P-series addresses also allow an IP literal domain, e.g. admin@[192.168.1.2]. */
    private static final Pattern P_SERIES_EMAIL = Pattern.compile(
            "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@(([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}"
                    + "|\\[(\\d{1,3}\\.){3}\\d{1,3}])$");
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\+?[0-9*#]+$");

    private InputFilterFactory() {
    }

    // ---- character rules for input fields ----

    /** Characters allowed in a name. */
    public static String getNameFilter() {
        return NAME_CHARS;
    }

    /** Characters allowed in a contact's name or company on S-series PBXs. */
    public static String getNamePattern() {
        return NAME_CHARS;
    }

    /** Characters allowed in a dial prefix. */
    public static String createFilter() {
        return S_NUMBER_CHARS;
    }

    /** Characters allowed in a new password. */
    public static String getPasswordFilter() {
        return PASSWORD_CHARS;
    }

    /** Digits only, e.g. for a ring count. */
    public static String createNumberFilter() {
        return DIGITS;
    }

    /** Characters allowed in a status text. */
    public static String createFilters() {
        return TEXT_CHARS;
    }

    /** Characters allowed in free text. */
    public static String getDefault() {
        return TEXT_CHARS;
    }

    /** Characters allowed in a contact number on P-series PBXs. */
    public static String getSupportedNumberPattern() {
        return P_NUMBER_CHARS;
    }

    /** Characters allowed in a contact number on S-series PBXs. */
    public static String getNumberPattern() {
        return S_NUMBER_CHARS;
    }

    // ---- rules for whole values ----

    /** A mobile number on P-series PBXs: 1 to 31 characters of digits, +, -, *, #, ( ) and spaces. */
    public static String getPSeriesMobileRule() {
        return "^[0-9+\\-*#() ]{1,31}$";
    }

    /** A mobile number on S-series PBXs: 1 to 31 characters of digits, +, * and #. */
    public static String getSSeriesMobileRule() {
        return "^[0-9+*#]{1,31}$";
    }

    /** A dial prefix: empty, or digits, +, * and #. */
    public static String getPrefixFilter() {
        return "^[0-9+*#]*$";
    }

    /** A destination number on P-series PBXs. */
    public static String getPSeriesNumberFilter() {
        return "^[0-9+\\-*#() ]{1,31}$";
    }

    /** A destination number on S-series PBXs. */
    public static String getStandardNumberFilter() {
        return "^[0-9+*#]{1,31}$";
    }

    // ---- checks ----

    /**
     * Whether the whole of text matches regex. Null text never matches; a null or empty regex
     * accepts anything.
     */
    public static boolean matches(String text, String regex) {
        if (text == null) {
            return false;
        }
        if (TextUtils.isEmpty(regex)) {
            return true;
        }
        return Pattern.compile(regex).matcher(text).matches();
    }

    /**
     * Keeps only the characters of text that match regex on their own; e.g.
     * filter("12 3-4#", "[0-9+*#]*") is "1234#". Null gives "".
     */
    public static String filter(String text, String regex) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(regex)) {
            return text;
        }
        Pattern pattern = Pattern.compile(regex);
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            if (pattern.matcher(ch).matches()) {
                builder.append(ch);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    public static boolean isEmailValid(String text) {
        return isEmail(text);
    }

    public static boolean matchesEmail(String text) {
        return isEmail(text);
    }

    public static boolean isValidPSeriesEmail(String text) {
        return text != null && P_SERIES_EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isIpAddress(String text) {
        return text != null && IPV4.matcher(text.trim()).matches();
    }

    /**
     * A dial string: an optional leading + followed by digits, * or #.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text.trim()).matches();
    }

    /**
     * A strong password of at least minLength characters: printable ASCII without spaces, with at
     * least one digit, one lower-case and one upper-case letter.
     */
    public static boolean isPasswordValid(String password, int minLength) {
        if (password == null || password.length() < minLength || !password.matches(PASSWORD_CHARS)) {
            return false;
        }
        boolean digit = false;
        boolean lower = false;
        boolean upper = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            digit |= Character.isDigit(c);
            lower |= c >= 'a' && c <= 'z';
            upper |= c >= 'A' && c <= 'Z';
        }
        return digit && lower && upper;
    }
}
