package com.jaltalin.linkus.libs.widget.alphalistview;

/**
 * Builds the spelling index of names, for sorting them under a letter and for searching them.
 */
public class AlphaHelper {
    private static volatile AlphaHelper instance;

    private AlphaHelper() {
    }

    public static AlphaHelper getInstance() {
        if (instance == null) {
            synchronized (AlphaHelper.class) {
                if (instance == null) {
                    instance = new AlphaHelper();
                }
            }
        }
        return instance;
    }

    /** The index of name; a null or empty name gives an empty index sorted under "#". */
    public AlphaIndex parse(String name) {
        return new AlphaIndex(name);
    }
}
