package com.jaltalin.linkus.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers for avatars and loaded photos.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * Turns bitmap upright according to the EXIF orientation of the image file at path. Returns
     * bitmap itself when no rotation is needed or path has no readable EXIF data.
     */
    public static Bitmap rotate(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int degrees = readRotation(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the image at srcPath, turns it upright, scales it so that its longer side is at most
     * maxSide pixels, and writes it to dstPath as a JPEG of at most maxBytes bytes, lowering the
     * quality as needed (srcPath and dstPath may be the same file). Blocks; call off the main
     * thread.
     *
     * @return the scaled bitmap, or null when the image could not be read or not be made small
     * enough
     */
    public static Bitmap compress(String srcPath, String dstPath, int maxSide, long maxBytes) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath) || !new File(srcPath).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (maxSide > 0 && longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
        if (decoded == null) {
            return null;
        }
        Bitmap upright = rotate(decoded, srcPath);
        Bitmap scaled = scaleToFit(upright, maxSide);

        byte[] data = null;
        for (int quality = 90; quality >= 10; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            if (maxBytes <= 0 || data.length <= maxBytes) {
                break;
            }
        }
        if (data == null || (maxBytes > 0 && data.length > maxBytes)) {
            Log.w(TAG, "compress: cannot get " + srcPath + " under " + maxBytes + " bytes");
            return null;
        }
        File target = new File(dstPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(data);
        } catch (IOException e) {
            Log.w(TAG, "compress: cannot write " + dstPath, e);
            return null;
        }
        return scaled;
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide <= 0 || longer <= maxSide) {
            return bitmap;
        }
        float ratio = (float) maxSide / longer;
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The degrees the image file at path is to be turned to stand upright, by its EXIF data; 0 without. */
    public static int readRotation(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
