/*
 * Turns a decoded image into a dimmed, blurred backdrop, and separately binds an image to a view
 * background through Glide. loadAndBlur decodes a bitmap from a local file path, retrying briefly,
 * or from a content URI. It hands the bitmap to blurBitmap, which crops a region chosen by
 * isCallOut, crops that to the screen's aspect ratio, scales it by the static divisor, blurs it
 * with RenderScript and passes it to toGrayscale for channel dimming. A failed decode or aspect
 * crop is logged and yields null. Each RenderScript step creates and destroys its own context, so
 * calls share only the two static fields.
 */
package app.brand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix3f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;

import java.io.FileNotFoundException;
import java.io.InputStream;

import app.avatar.loader.AvatarKey;
import app.nettools.StreamUtils;
import log.Logger;
import app.manager.ErrorReporter;

public class BitmapBlurUtil {
    /**
     * Divisor applied to both sides before blurring. At 1 the blur runs at full cropped size,
     * while 2 would turn a 1080-wide crop into 540. Integer division happens before Math.round, so
     * any remainder is dropped.
     */
    private static int scale = 1;
    /**
     * Diagonal matrix: red, green and blue are each multiplied by 0.3 with no cross-channel
     * mixing, so a pixel (200, 100, 50) becomes (60, 30, 15).
     */
    private static final Matrix3f grayMatrix = new Matrix3f(new float[]{0.3f, 0, 0, 0, 0.3f, 0, 0, 0, 0.3f});

    public static Bitmap toGrayscale(Context context, Bitmap image) {
        Bitmap inputBitmap = Bitmap.createBitmap(image);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // 创建 RenderScript 对象
        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicColorMatrix theIntrinsic = ScriptIntrinsicColorMatrix.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // 应用颜色矩阵（各通道乘以 0.3）
        theIntrinsic.setColorMatrix(grayMatrix);
        theIntrinsic.forEach(tmpIn, tmpOut);

        // 将结果复制到输出 Bitmap
        tmpOut.copyTo(outputBitmap);

        // 释放资源
        rs.destroy();

        return outputBitmap;
    }

    /**
     * The path prefix picks the decode source, and blurBitmap then does the crops, blur and
     * dimming. The radius must lie in 1–25, the range the blur intrinsic accepts.
     */
    public static Bitmap loadAndBlur(Context context, String path, @FloatRange(from = 1.0f, to = 25.0f) float radius, boolean isCallOut) {
        Bitmap bitmap = null;
        int count = 0;
        if (path.startsWith(ErrorReporter.getLocalFileDir())) {
            bitmap = BitmapFactory.decodeFile(path);
            // One first attempt plus up to three retries 50 ms apart, so at most about 150 ms of
            // waiting. count records the retries for the log line in blurBitmap.
            while (bitmap == null && count < 3) {// 解码失败时最多重试三次
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and stops retrying, leaving bitmap null so
                    // blurBitmap logs and returns null.
                    Thread.currentThread().interrupt();
                    break;
                }
                bitmap = BitmapFactory.decodeFile(path);
                count++;
            }
        } else {
            InputStream inputStream = null;
            try {
                // Any path outside the local directory is parsed as a URI and read through the
                // content resolver, and count stays 0. If opening fails, the exception is logged
                // and decoding still runs with a null stream.
                inputStream = context.getContentResolver().openInputStream(Uri.parse(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.logThrowable(e, "BlurBitmapUtil 高斯模糊加载通讯录头像失败");
            }
            bitmap = BitmapFactory.decodeStream(inputStream);
            StreamUtils.closeQuietly(inputStream);
        }

        return blurBitmap(context, radius, count, bitmap, isCallOut);
    }

    public static Bitmap blurBitmap(Context context, @FloatRange(from = 1.0f, to = 25.0f) float radius, int count, Bitmap bitmap, boolean isCallOut) {
        if (bitmap == null) {
            Logger.logFormat("BlurBitmapUtil 高斯模糊加载image为空失败 count=%d", count);
            return null;
        }
        Bitmap bitmap1;
        if (isCallOut) {
            // Call-out crop keeps a band centred vertically (3/40 margin top and bottom) but not
            // horizontally. For 600×800 it cuts x=170, y=60, 340×680, leaving 170 px on the left
            // and 90 px on the right.
            bitmap1 = Bitmap.createBitmap(bitmap,
                    bitmap.getWidth() * 17 / 60,
                    bitmap.getHeight() * 3 / 40,
                    bitmap.getWidth() * 17 / 30,
                    bitmap.getHeight() * 17 / 20);
        } else {
            // Otherwise keeps the right two thirds at full height. With integer maths a 600-wide
            // image gives x=200, width 400, and a 601-wide one still gives width 400 from x=200,
            // dropping the last column.
            bitmap1 = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 3, 0, bitmap.getWidth() / 3 * 2, bitmap.getHeight());
        }
        if (bitmap1 == null) {
            Logger.logFormat("BlurBitmapUtil 从中间开始截取到右下角失败");
            return null;
        }
        // Screen width and height serve only as a ratio. For a 1080×2340 screen and a 340×680
        // crop, the tall branch gives a target width of about 313.8, so a 313×680 region is cut
        // from x≈13.
        Bitmap bitmap2 = cropToAspect(bitmap1, ScreenUtils2.getScreenWidth(context), ScreenUtils2.getScreenHeight(context));
        if (bitmap2 == null) {
            Logger.logFormat("BlurBitmapUtil bitmap2 等比例拉伸失败");
            return null;
        }
        Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap2, Math.round(bitmap2.getWidth() / scale), Math.round(bitmap2.getHeight() / scale), false);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, outBitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        // setRadius accepts only values above 0 and up to 25, and larger values throw.
        blurScript.setRadius(radius);
        blurScript.setInput(tmpIn);
        blurScript.forEach(tmpOut);

        tmpOut.copyTo(outBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        blurScript.destroy();

        rs.destroy();

        return toGrayscale(context , outBitmap);
    }

    /**
     * Loads the image at path through Glide with AvatarKey(path) as cache signature and sets it on
     * the view as background, without the blur pipeline above. The target handles only the ready
     * and cleared events.
     */
    public static void setBlurredBackground(View view, Context context, String path) {
        Glide.with(context).load(path)
                .apply(new RequestOptions()
                        .signature(new AvatarKey(path))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.bg_incall)
                        .error(R.drawable.bg_incall))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Glide may reuse the drawable after clearing, so the view must drop its
                        // reference here.
                        view.setBackground(null);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }


    /**
     * Centre-crops to the aspectX:aspectY ratio, keeping the largest region that fits. Coordinates
     * are truncated to int, and any exception from createBitmap, such as a zero size, yields null.
     */
    private static Bitmap cropToAspect(Bitmap bitmap, float aspectX, float aspectY) {
        float srcWidth = bitmap.getWidth();
        float srcHeight = bitmap.getHeight();

        float targetWidth, targetHeight;
        float x = 0, y = 0;

        // First tries full width with height srcWidth/ratio. If the source is too short for that,
        // it uses full height and width ratio*srcHeight instead, centring the cut on the trimmed
        // axis.
        if (aspectX > aspectY) { // 宽图裁剪
            float ratio = aspectX / aspectY;
            targetHeight = srcWidth / ratio;
            if (srcHeight > targetHeight) {
                targetWidth = srcWidth;
                y = (srcHeight - targetHeight) / 2;
            } else {
                targetWidth = ratio * srcHeight;
                targetHeight = srcHeight;
                x = (srcWidth - targetWidth) / 2;
            }
        } else if (aspectX < aspectY) { // 长图裁剪
            // Mirrors the wide case with width and height swapped.
            float ratio = aspectY / aspectX;
            targetWidth = srcHeight / ratio;
            if (srcWidth > targetWidth) {
                targetHeight = srcHeight;
                x = (srcWidth - targetWidth) / 2;
            } else {
                targetWidth = srcWidth;
                targetHeight = ratio * srcWidth;
                y = (srcHeight - targetHeight) / 2;
            }
        } else { // 正方形裁剪
            // Equal ratio: cuts the centred square whose side is the shorter source edge.
            if (srcWidth > srcHeight) { // 如果是宽大于高
                targetWidth = srcHeight;
                targetHeight = srcHeight;
                x = (srcWidth - targetWidth) / 2;
            } else {
                targetWidth = srcWidth;
                targetHeight = srcWidth;
                y = (srcHeight - targetHeight) / 2;
            }
        }

        try {
            return Bitmap.createBitmap(bitmap, (int) x, (int) y, (int) targetWidth, (int) targetHeight, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
