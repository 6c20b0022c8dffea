package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.net.Uri;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers: colored dialog titles, phone number and scanned text clean-up, version
 * comparison, and length/character limits for input fields.
 * <p>
 * The input limit methods (setInputLimit, setupInput, applyInputLimit, limitLength, limitInput,
 * setInputFilter) all do the same: they replace the field's filters with a maximum length and,
 * when allowedChars is not null, a filter that drops typed or pasted characters not matching
 * allowedChars (a regular expression such as "[0-9]*", see {@link InputFilterFactory}). When
 * noEmoji is true, emoji and other characters outside the Basic Multilingual Plane are dropped
 * too.
 */
public class ColorTextUtils {

    private ColorTextUtils() {
    }

    // ---- colored text ----

    /**
     * text in the color colorRes, e.g. for an AlertDialog title.
     */
    public static SpannableStringBuilder colorText(Context context, CharSequence text, @ColorRes int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder getColoredText(Context context, CharSequence text, @ColorRes int colorRes) {
        return colorText(context, text, colorRes);
    }

    public static SpannableStringBuilder getColoredText(Context context, @StringRes int textId, @ColorRes int colorRes) {
        return colorText(context, context.getText(textId), colorRes);
    }

    public static SpannableStringBuilder getColorText(Context context, CharSequence text, @ColorRes int colorRes) {
        return colorText(context, text, colorRes);
    }

    public static SpannableStringBuilder buildTitle(Context context, @StringRes int textId, @ColorRes int colorRes) {
        return colorText(context, context.getText(textId), colorRes);
    }

    // ---- numbers and scanned text ----

    /**
     * Cleans a phone number for dialing and matching: spaces, dashes, parentheses and invisible
     * formatting characters are removed and full-width digits become ASCII digits; e.g.
     * "+1 (555) 123-4567" becomes "+15551234567". When keepOtherChars is false, only digits, +, *
     * and # are kept; when true (PBXs that dial other strings too) the remaining characters are
     * kept. Null gives "".
     */
    public static String formatNumber(String number, boolean keepOtherChars) {
        if (number == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)
                    || Character.getType(c) == Character.FORMAT || Character.isISOControl(c)
                    || c == '-' || c == '(' || c == ')') {
                continue;
            }
            if (Character.isDigit(c)) {
                builder.append((char) ('0' + Character.digit(c, 10)));
            } else if (c == '\uFF0B') {
                builder.append('+');
            } else if (c == '+' || c == '*' || c == '#' || keepOtherChars) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Removes invisible characters (zero-width spaces, byte order marks, control characters)
     * that scanners and the clipboard leave in text, then trims it. Null gives "".
     */
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.getType(c) == Character.FORMAT
                    || (Character.isISOControl(c) && c != '\n' && c != '\t')) {
                continue;
            }
            builder.append(c);
        }
        return builder.toString().trim();
    }

    /**
     * Decodes %-escapes in a URI string, e.g. "tel:%2B861234" becomes "tel:+861234". Null stays
     * null.
     */
    public static String convert(String uriText) {
        if (uriText == null) {
            return null;
        }
        return Uri.decode(uriText);
    }

    /**
     * Whether version is newer than base, comparing dotted numbers part by part: "5.10.1" is
     * newer than "5.9". Text after the digits of a part is ignored ("5.8.0-beta" is 5.8.0). An
     * empty version is never newer; an empty base counts as "0".
     */
    public static boolean isNewerVersion(String version, String base) {
        return compareVersions(version, base) > 0;
    }

    /**
     * Compares dotted version strings, see {@link #isNewerVersion(String, String)}. An empty
     * version is lower than any other, including another empty one.
     */
    static int compareVersions(String version, String base) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(version.trim())) {
            return -1;
        }
        int[] a = parseVersion(version);
        int[] b = parseVersion(base);
        int length = Math.max(a.length, b.length);
        for (int i = 0; i < length; i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int[] parseVersion(String version) {
        if (version == null) {
            return new int[0];
        }
        String text = version.trim();
        if (text.startsWith("v") || text.startsWith("V")) {
            text = text.substring(1);
        }
        String[] parts = text.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            int value = 0;
            String part = parts[i];
            for (int j = 0; j < part.length() && Character.isDigit(part.charAt(j)); j++) {
                value = value * 10 + Character.digit(part.charAt(j), 10);
            }
            numbers[i] = value;
        }
        return numbers;
    }

    // ---- input limits ----

    public static void setInputLimit(TextView view, int maxLength, String allowedChars, boolean noEmoji) {
        applyFilters(view, maxLength, allowedChars, noEmoji);
    }

    public static void setupInput(TextView view, int maxLength, String allowedChars, boolean noEmoji) {
        applyFilters(view, maxLength, allowedChars, noEmoji);
    }

    public static void applyInputLimit(TextView view, int maxLength, String allowedChars, boolean noEmoji) {
        applyFilters(view, maxLength, allowedChars, noEmoji);
    }

    public static void limitLength(TextView view, int maxLength, String allowedChars, boolean noEmoji) {
        applyFilters(view, maxLength, allowedChars, noEmoji);
    }

    public static void limitInput(TextView view, int maxLength, String allowedChars, boolean noEmoji) {
        applyFilters(view, maxLength, allowedChars, noEmoji);
    }

    public static void setInputFilter(TextView view, int maxLength, String allowedChars, boolean noEmoji) {
        applyFilters(view, maxLength, allowedChars, noEmoji);
    }

    static void applyFilters(TextView view, int maxLength, String allowedChars, boolean noEmoji) {
        if (view == null) {
            return;
        }
        List<InputFilter> filters = new ArrayList<>();
        if (allowedChars != null || noEmoji) {
            filters.add(new CharFilter(allowedChars, noEmoji));
        }
        if (maxLength > 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        view.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Stops copy, cut and paste on a field: no long-press menu and no selection handles menu.
     */
    public static void disablePaste(TextView view) {
        if (view == null) {
            return;
        }
        view.setLongClickable(false);
        view.setTextIsSelectable(false);
        ActionMode.Callback blocked = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        view.setCustomSelectionActionModeCallback(blocked);
        view.setCustomInsertionActionModeCallback(blocked);
    }

    /**
     * Drops the characters of an edit that don't match the allowed pattern, and emoji when asked.
     */
    static final class CharFilter implements InputFilter {
        private final Pattern allowed;
        private final boolean noEmoji;

        CharFilter(String allowedChars, boolean noEmoji) {
            this.allowed = allowedChars == null ? null : Pattern.compile(allowedChars);
            this.noEmoji = noEmoji;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder(end - start);
            boolean changed = false;
            int i = start;
            while (i < end) {
                int codePoint = Character.codePointAt(source, i);
                int count = Character.charCount(codePoint);
                String ch = source.subSequence(i, Math.min(i + count, end)).toString();
                boolean ok = !(noEmoji && (count > 1 || Character.isSurrogate(ch.charAt(0))))
                        && (allowed == null || allowed.matcher(ch).matches());
                if (ok) {
                    kept.append(ch);
                } else {
                    changed = true;
                }
                i += count;
            }
            return changed ? kept.toString() : null;
        }
    }
}
