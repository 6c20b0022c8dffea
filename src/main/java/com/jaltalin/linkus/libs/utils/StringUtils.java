/*
 * Builds random alphanumeric names from one shared SecureRandom and hex MD5 checksums of text;
 * both helpers are static and keep no state beyond that random source.
 */
package com.jaltalin.linkus.libs.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * String helpers for generated names and checksums.
 */
public class StringUtils {
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtils() {
    }

    /**
     * length random letters and digits, e.g. "aZ3k9QbT0x" for 10.
     */
    public static String randomString(int length) {
        // Math.max keeps a negative length from failing the builder's capacity; the loop then runs
        // zero times and an empty string is returned.
        StringBuilder builder = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /**
     * The MD5 digest of text's UTF-8 bytes as 32 lower-case hex digits. Null is hashed as "".
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte gives two hex digits, high nibble first, and masking with 0xF drops
                // the sign-extended bits, so the byte 0xAB (-85) gives "a" then "b".
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
