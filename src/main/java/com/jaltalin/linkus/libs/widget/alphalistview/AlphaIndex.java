package com.jaltalin.linkus.libs.widget.alphalistview;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.Locale;

/**
 * The spelling index of a name: its letters with accents removed and upper-cased, and the
 * initials of its words, each mapped back to the name's characters. A search text is matched
 * against the spelling, then against the initials, either as letters or as the digits of a phone
 * keypad (T9). An empty index (no name) has "#" as its sort letter and matches nothing.
 */
public class AlphaIndex implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Keypad digit of each letter A..Z. */
    private static final String KEYPAD = "22233344455566677778889999";

    private final String source;
    /** Upper-cased spelling, one char per name char that is a letter or a digit. */
    private final String spelling;
    /** For each char of spelling, the index of its char in source. */
    private final int[] spellingIndex;
    /** First spelling char of each word. */
    private final String initials;
    /** For each initial, the index of the first char of its word in source. */
    private final int[] initialStart;
    /** For each initial, the index just past the last char of its word in source. */
    private final int[] initialEnd;

    /** An empty index, for names that have no letters to index. */
    public AlphaIndex() {
        this("");
    }

    public AlphaIndex(String name) {
        source = name == null ? "" : name;
        StringBuilder letters = new StringBuilder();
        int[] index = new int[source.length()];
        StringBuilder firsts = new StringBuilder();
        int[] starts = new int[source.length()];
        int[] ends = new int[source.length()];
        int words = 0;
        boolean inWord = false;
        for (int i = 0; i < source.length(); i++) {
            char c = baseLetter(source.charAt(i));
            if (Character.isLetterOrDigit(c)) {
                index[letters.length()] = i;
                letters.append(c);
                if (!inWord) {
                    firsts.append(c);
                    starts[words] = i;
                    words++;
                    inWord = true;
                }
                ends[words - 1] = i + 1;
            } else {
                inWord = false;
            }
        }
        spelling = letters.toString();
        spellingIndex = copy(index, spelling.length());
        initials = firsts.toString();
        initialStart = copy(starts, words);
        initialEnd = copy(ends, words);
    }

    /** The letter the name is sorted and grouped under: "A".."Z", or "#" for anything else. */
    public String getSortLetter() {
        if (spelling.isEmpty()) {
            return "#";
        }
        char c = spelling.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** The name's letters, upper-cased and without accents. */
    public String getSpelling() {
        return spelling;
    }

    /**
     * Finds filter in the name. With t9 the filter is keypad digits, matched against the digits
     * of the name's letters (so "564" finds "John"); otherwise it is matched as letters, case
     * and accents ignored. The spelling is tried first, then the words' initials ("JS" finds
     * "John Smith").
     *
     * @return {start, length} of the match in the name, or {-1, 0}
     */
    public int[] match(String filter, boolean t9) {
        if (filter == null || filter.isEmpty() || spelling.isEmpty()) {
            return new int[]{-1, 0};
        }
        String key = t9 ? filter : normalize(filter);
        if (key.isEmpty()) {
            return new int[]{-1, 0};
        }
        String text = t9 ? toKeypad(spelling) : spelling;
        int pos = text.indexOf(key);
        if (pos != -1) {
            int start = spellingIndex[pos];
            int end = spellingIndex[pos + key.length() - 1] + 1;
            return new int[]{start, end - start};
        }
        String firsts = t9 ? toKeypad(initials) : initials;
        pos = firsts.indexOf(key);
        if (pos != -1) {
            int start = initialStart[pos];
            int end = initialEnd[pos + key.length() - 1];
            return new int[]{start, end - start};
        }
        return new int[]{-1, 0};
    }

    private static String normalize(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = baseLetter(text.charAt(i));
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The char upper-cased with its accent removed ("é" gives "E"). */
    private static char baseLetter(char c) {
        if (c < 128) {
            return Character.toUpperCase(c);
        }
        String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
        return decomposed.toUpperCase(Locale.ROOT).charAt(0);
    }

    private static String toKeypad(String letters) {
        StringBuilder sb = new StringBuilder(letters.length());
        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            sb.append(c >= 'A' && c <= 'Z' ? KEYPAD.charAt(c - 'A') : c);
        }
        return sb.toString();
    }

    private static int[] copy(int[] values, int length) {
        int[] result = new int[length];
        System.arraycopy(values, 0, result, 0, length);
        return result;
    }

    @Override
    public String toString() {
        return "AlphaIndex{" + source + " -> " + spelling + '}';
    }
}
