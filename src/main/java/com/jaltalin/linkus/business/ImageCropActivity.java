/*
 * Crops an image, given either as a file path or as a content URI, into a fixed 1:1 area of 1000
 * by 1000 and returns RESULT_OK once the crop view has saved the file. onCreate resolves a file
 * path (copying URI content to a file when no path is given). It decodes the image downsampled
 * toward the screen size, rotates it by its EXIF orientation, and shows it in the crop view.
 * Confirming asks the crop view to save to the crop image path; the activity finishes only when
 * the save callback arrives.
 */
package com.jaltalin.linkus.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.user.CropImageView;
import com.jaltalin.linkus.im.common.util.file.FileUtil;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.UriPathResolver;

import app.brand.FileCopier;

import app.manager.ErrorReporter;

import java.io.File;
import java.io.IOException;

import log.Logger;

public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {

    private CropImageView cropView;
    private Bitmap bitmap;

    /**
     * 保存的图片宽度
     */
    private int outputWidth;
    /**
     * 保存的图片高度
     */
    private int outputHeight;

    /**
     * 是否需要使用固定1：1比例
     */
    private boolean fixedSquare;

    /**
     * Both launchers use request code 2, so the caller sees the same code whichever source it
     * passed.
     */
    public static void startWithUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("data", uri);
        activity.startActivityForResult(intent, 2);
    }

    public static void startWithPath(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Returns a whole-number divisor taken from the longer side. For example, a 4000x3000 image on
     * a 1080x1920 screen gives 4000 / 1080 = 3; an image that fits both limits keeps 1.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
                                   int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }
        }
        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Only the three pure rotation values are
     * recognised; other orientations, and files that cannot be read, give 0.
     */
    public int readRotation(String path) {
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            ErrorReporter.report(e, "getBitmapDegree");
        }
        return 0;
    }

    @Override
    public void onSaveComplete(File file) {
        // Success is reported only here, after the crop view finishes saving, not when OK is
        // tapped.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSaveError(File file) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_ok) {
            // If no crop path is available, tapping OK does nothing and the screen stays open.
            String newPath = ErrorReporter.getCropImagePath();
            if (!TextUtils.isEmpty(newPath)) {
                cropView.saveBitmapToFile(new File(newPath), outputWidth, outputHeight, fixedSquare);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_crop);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        cropView = (CropImageView) findViewById(R.id.cv_crop_image);
        cropView.setOnBitmapSaveCompleteListener(this);
        // The output size and crop frame are both fixed at 1000, and the saved image is forced to
        // a square.
        outputWidth = 1000;
        outputHeight = 1000;
        fixedSquare = true;
        String path = getIntent().getStringExtra("path");
        // A "path" extra takes priority. Otherwise the URI's content is copied to a file, named
        // after the file name resolved from the URI, because decoding and EXIF reading below need
        // a file path.
        if (path == null) {
            Uri uri = IntentUtils.getParcelableExtra(getIntent(), "data", Uri.class);
            path = FileCopier.copyUriToFilePath(this, uri,
                    FileUtil.getFileNameFromPath(
                            UriPathResolver.getFilePathFromUri(this, uri)));
        }
        cropView.setFocusStyle(CropImageView.FocusStyle.RECTANGLE);//矩形裁剪区域
        cropView.setFocusWidth(1000); // 裁剪区域宽度
        cropView.setFocusHeight(1000); // 裁剪区域高度
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 先只读取图片尺寸，用于计算采样率
        BitmapFactory.decodeFile(path, options);
        // The first decode read only the bounds; the sample size is worked out against the screen
        // before the real decode.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        options.inSampleSize = calculateSampleSize(options, dm.widthPixels,
                dm.heightPixels);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded, including a missing path, shows a toast and closes the
        // screen without setting a result.
        if (bitmap == null) {
            Logger.info("裁剪图片出现问题路径：" + path);
            ToastUtils.show(R.string.setting_notexist_picture);
            finish();
        } else {
            // The image is turned upright according to its EXIF rotation before cropping, so the
            // crop matches what the user expects to see.
            cropView.setImageBitmap(cropView.rotateBitmap(bitmap, readRotation(path)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so a save that completes later does not call back into the destroyed
        // activity, then frees the decoded bitmap.
        cropView.setOnBitmapSaveCompleteListener(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
