/*
 * A Glide bitmap transformation that rotates a decoded bitmap through BitmapUtils.rotate, based on
 * the source string, and mixes that source into the disk cache key so rotated results are cached
 * per source.
 */
package app.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import com.jaltalin.linkus.libs.utils.BitmapUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

class RotateTransformation extends BitmapTransformation {
    private String source;

    RotateTransformation(String source) {
        this.source = source;
    }

    public String getId() {
        // Builds the cache key part as "rotate_" followed by the source's hashCode, so two sources
        // with equal hash codes produce the same id.
        return "rotate_" + source.hashCode();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapUtils.rotate(toTransform, source);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes());
    }
}
