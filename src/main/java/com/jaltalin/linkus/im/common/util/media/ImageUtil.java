package com.jaltalin.linkus.im.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.libs.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import log.Logger;

/**
 * Scales pictures before they are sent: a picture is brought down to at most 1280 pixels on its
 * long side (turned upright after the camera's EXIF orientation) and saved as a JPEG in the IM
 * kit's temporary folder.
 */
public final class ImageUtil {
    private static final int MAX_SIDE = 1280;
    private static final int THUMB_SIDE = 360;

    private ImageUtil() {
    }

    /**
     * The picture scaled for sending, saved under the MD5 of its content (so the same picture is
     * stored once). The MIME type picks the format: PNG stays PNG, anything else becomes JPEG.
     * Null when the file can't be read as a picture or the copy can't be written.
     */
    public static File getScaledImageFileWithMD5(File imageFile, String mimeType) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        String md5 = md5(imageFile);
        if (md5 == null) {
            return null;
        }
        boolean png = !TextUtils.isEmpty(mimeType) && mimeType.contains("png");
        String path = StorageUtil.getWritePath(md5 + (png ? ".png" : ".jpg"), StorageType.TYPE_TEMP);
        if (path == null) {
            return null;
        }
        Bitmap bitmap = decodeScaled(imageFile.getAbsolutePath(), MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        File out = new File(path);
        boolean written = save(bitmap, out, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85);
        bitmap.recycle();
        return written ? out : null;
    }

    /**
     * Writes a small copy of the picture (at most 360 pixels on its long side) next to it in the
     * temporary folder as "thumb_" plus its name, for quick display. Null when it can't be made.
     */
    public static File makeThumbnail(File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        String path = StorageUtil.getWritePath("thumb_" + imageFile.getName(), StorageType.TYPE_TEMP);
        if (path == null) {
            return null;
        }
        Bitmap bitmap = decodeScaled(imageFile.getAbsolutePath(), THUMB_SIDE);
        if (bitmap == null) {
            return null;
        }
        File out = new File(path);
        boolean written = save(bitmap, out, Bitmap.CompressFormat.JPEG, 70);
        bitmap.recycle();
        return written ? out : null;
    }

    private static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longSide / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int decodedLong = Math.max(decoded.getWidth(), decoded.getHeight());
        if (decodedLong > maxSide) {
            float scale = (float) maxSide / decodedLong;
            matrix.postScale(scale, scale);
        }
        int rotation = BitmapUtils.readRotation(path);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (matrix.isIdentity()) {
            return decoded;
        }
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    private static boolean save(Bitmap bitmap, File out, Bitmap.CompressFormat format, int quality) {
        try (OutputStream stream = new FileOutputStream(out)) {
            return bitmap.compress(format, quality, stream);
        } catch (IOException e) {
            Logger.warn(e, "ImageUtil cannot write " + out);
            return false;
        }
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.warn(e, "ImageUtil cannot read " + file);
            return null;
        }
    }
}
