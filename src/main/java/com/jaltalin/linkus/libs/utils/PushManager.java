package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Picking a photo from the gallery with the system's legacy picker, for the avatar.
 */
public final class PushManager {

    private static final String TAG = "PushManager";

    /** Request code of {@link #pickImage}; the caller's onActivityResult handles it. */
    private static final int REQUEST_PICK_IMAGE = 1;

    private PushManager() {
    }

    /**
     * A file URI for the path, or null for an empty path.
     */
    public static Uri getUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Opens the gallery to pick an image, asking pickers that can crop for a square image of
     * width x height pixels written to output. The picked image's URI comes back to the
     * activity (request code 1) in the result's data.
     */
    public static void pickImage(Activity activity, Uri output, int width, int height) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            // No gallery with ACTION_PICK: fall back to any app that offers images.
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(content, REQUEST_PICK_IMAGE);
            } catch (ActivityNotFoundException none) {
                Log.w(TAG, "pickImage: no app offers images", none);
            }
        }
    }
}
