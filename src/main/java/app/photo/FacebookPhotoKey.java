/*
 * Glide cache key for a Facebook avatar. Memory-cache equality and the hash code both delegate to
 * the account object. The disk-cache key is the account's toString() bytes in Key.CHARSET.
 */
package app.photo;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.jaltalin.linkus.message.facebook.FacebookAvatarVo;

import java.security.MessageDigest;

public class FacebookPhotoKey implements Key {
    private final FacebookAvatarVo account;

    public FacebookPhotoKey(FacebookAvatarVo account) {
        this.account = account;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FacebookPhotoKey) {
            FacebookPhotoKey photoKey = (FacebookPhotoKey) o;
            return account.equals(photoKey.account);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return account.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "FacebookKey{" + "Photo=" + account + '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Two accounts with the same string form share one disk-cache entry even if equals tells
        // them apart.
        byte[] data = account.toString().getBytes(Key.CHARSET);
        messageDigest.update(data);
    }
}
