package stub.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * The SDK stand-in's encrypt/decrypt (what AppSdk.encrypt and AppSdk.decrypt do for the app's
 * stored secrets): a keyed XOR under Base64, so that what it encrypts it decrypts again.
 */
final class Crypto {
    static final String KEY = "sdk-standin-key";

    private Crypto() {
    }

    static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            return new String(xor(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String decrypt(byte[] bytes) {
        return bytes == null ? null : decrypt(new String(bytes, StandardCharsets.UTF_8));
    }

    /** A stable token made from a text (e.g. an IM token). */
    static String token(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((KEY + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
