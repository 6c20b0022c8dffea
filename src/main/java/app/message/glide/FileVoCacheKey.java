/*
 * Glide cache key that wraps a model object. Equality and hash both delegate to the wrapped
 * object, so equal objects share memory-cache entries. The disk-cache key is the CHARSET bytes of
 * the object's toString, so disk hits depend on toString being stable and distinct.
 */
package app.message.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class FileVoCacheKey implements Key {

    private final Object key;

    public FileVoCacheKey(Object key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileVoCacheKey) {
            FileVoCacheKey msgKey = (FileVoCacheKey) obj;
            return key.equals(msgKey.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "MessageKey{" + "Message=" + key + '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key.toString().getBytes(CHARSET));
    }
}
