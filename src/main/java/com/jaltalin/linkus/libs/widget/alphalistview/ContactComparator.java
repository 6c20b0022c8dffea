package com.jaltalin.linkus.libs.widget.alphalistview;

import com.jaltalin.linkus.model.MobileContactModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders phone contacts for the letter-indexed list: by sort letter, with "#" (names that do not
 * start with a letter) after "Z", then by name.
 */
public class ContactComparator implements Comparator<MobileContactModel> {
    private final Collator collator = Collator.getInstance(Locale.getDefault());

    @Override
    public int compare(MobileContactModel o1, MobileContactModel o2) {
        String letter1 = letterOf(o1.getSortLetters());
        String letter2 = letterOf(o2.getSortLetters());
        if (!letter1.equals(letter2)) {
            if ("#".equals(letter1)) {
                return 1;
            }
            if ("#".equals(letter2)) {
                return -1;
            }
            return letter1.compareTo(letter2);
        }
        String name1 = o1.getName() == null ? "" : o1.getName();
        String name2 = o2.getName() == null ? "" : o2.getName();
        return collator.compare(name1, name2);
    }

    private static String letterOf(String sortLetters) {
        return sortLetters == null || sortLetters.isEmpty() ? "#" : sortLetters.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
