/*
 * Shows the scaled picture from the intent and turns one of three user actions into a result for
 * the caller, then closes. findView reads both paths, shows the original box only if the original
 * file exists, and ends the screen at once if the scaled file is missing. Send reads the fields
 * and the box that findView set. Send, retake and back each set a result and then finish.
 */
package com.jaltalin.linkus.widget.image.picker.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;

import app.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a picture just taken before it is sent. Its intent carries "ImageFilePath" (the scaled
 * picture) and "OrigImageFilePath" (the picture as taken). Send answers RESULT_OK with
 * "RESULT_SEND", "scaled_image_list", "orig_image_list" and "is_original" (the original box,
 * offered only while the original file is still there); retake answers RESULT_OK with
 * "RESULT_RETAKE". Back answers RESULT_CANCELED with neither flag.
 */
public class PreviewImageFromCameraActivity extends ToolBarActivity {

    public static final String EXTRA_IMAGE_FILE_PATH = "ImageFilePath";
    public static final String EXTRA_ORIG_IMAGE_FILE_PATH = "OrigImageFilePath";

    private String imagePath;
    private String origImagePath;
    private CheckBox originalCheck;

    public PreviewImageFromCameraActivity() {
        super(R.layout.activity_preview_image_from_camera, R.string.picker_image_preview);
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        // Null when the extra is absent; TextUtils.isEmpty below treats null and empty alike.
        imagePath = intent.getStringExtra(EXTRA_IMAGE_FILE_PATH);
        origImagePath = intent.getStringExtra(EXTRA_ORIG_IMAGE_FILE_PATH);

        ImageView imageView = findViewById(R.id.preview_image);
        originalCheck = findViewById(R.id.cb_preview_original);
        // A null or empty path, a missing file or a directory hides the box, and send then never
        // picks the original.
        boolean hasOriginal = !TextUtils.isEmpty(origImagePath) && new File(origImagePath).isFile();
        originalCheck.setVisibility(hasOriginal ? View.VISIBLE : View.GONE);

        // The scaled file must be a regular file. If not, the screen ends with the same result as
        // back, and the return skips loading and leaves both buttons without click handlers.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            showToast(R.string.im_image_fetch_error);
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        ImageLoader.loadImage(activity, imagePath, imageView, R.drawable.nim_image_default);

        findViewById(R.id.tv_preview_retake).setOnClickListener(v -> retake());
        findViewById(R.id.tv_preview_send).setOnClickListener(v -> send());
    }

    private void send() {
        ArrayList<String> scaled = new ArrayList<>();
        scaled.add(imagePath);
        ArrayList<String> orig = new ArrayList<>();
        // The box counts only while it is visible, so a hidden but checked box still sends the
        // scaled picture with is_original false.
        boolean original = originalCheck.getVisibility() == View.VISIBLE && originalCheck.isChecked();
        // The list always holds exactly one path: the original when chosen, otherwise the scaled
        // path again.
        orig.add(original ? origImagePath : imagePath);
        Intent result = new Intent();
        result.putExtra("RESULT_SEND", true);
        result.putStringArrayListExtra("scaled_image_list", scaled);
        result.putStringArrayListExtra("orig_image_list", orig);
        result.putExtra("is_original", original);
        setResult(RESULT_OK, result);
        finish();
    }

    private void retake() {
        Intent result = new Intent();
        // Retake also answers RESULT_OK, so the caller tells it from send only by which flag is
        // set.
        result.putExtra("RESULT_RETAKE", true);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
