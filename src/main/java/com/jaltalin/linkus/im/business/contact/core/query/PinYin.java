package com.jaltalin.linkus.im.business.contact.core.query;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;

import log.Logger;

/**
 * The pinyin engine of the IM contact search: turns Chinese names into their pinyin spelling
 * (Android's ICU Han-Latin transliteration, from Android 10 on).
 */
public final class PinYin {

    private static final String TRANSFORM = "Han-Latin; Latin-ASCII; Upper";

    private static Transliterator transliterator;

    private PinYin() {
    }

    /** Loads the engine; on Android before 10 there is none. */
    public static synchronized void init(Context context) {
        if (transliterator != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try {
            transliterator = Transliterator.getInstance(TRANSFORM);
        } catch (RuntimeException e) {
            Logger.error(e, "PinYin init");
        }
    }

    /**
     * Checks the engine on a known word ("拼音" must give "PIN YIN") and drops an engine that
     * fails, so that the search falls back to plain spelling.
     */
    public static synchronized void validate() {
        if (transliterator == null) {
            return;
        }
        String sample;
        try {
            sample = transliterator.transliterate("\u62fc\u97f3");
        } catch (RuntimeException e) {
            sample = null;
        }
        if (!"PIN YIN".equals(sample == null ? null : sample.trim())) {
            Logger.warn("PinYin engine invalid: %s", sample);
            transliterator = null;
        }
    }
}
