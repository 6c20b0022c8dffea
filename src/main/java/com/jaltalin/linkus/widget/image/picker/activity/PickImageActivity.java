/*
 * Runs one of two flows, chosen by the "from" extra in findView. The camera flow asks for the
 * camera permission, opens the camera through ScreenUtils.openCamera and checks the written file
 * in onActivityResult; the cameraStarted flag, saved across recreation, keeps the camera from
 * being opened twice. The device flow asks for the image read permission, reads MediaStore on a
 * background task into folders, and swaps between the folder list and a PickerImageFragment grid
 * on the same screen. Picks from every folder gather in one path-keyed map, so a picture stays
 * picked after its folder is closed, and the send button reads that map.
 */
package com.jaltalin.linkus.widget.image.picker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.widget.image.picker.fragment.PickerImageFragment;

import app.call.PermissionManager;
import log.Logger;
import permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import picker.adapter.PhotoFolderAdapter;
import picker.model.PhotoFolder;
import picker.model.PhotoItem;

/**
 * Gets a picture for its caller, from the camera or from the pictures on the device.
 * <p>
 * From the camera ({@link #FROM_CAMERA}) the picture is taken into the given file; the result
 * carries "file_path" (that file) and "from_local" false. From the device ({@link #FROM_LOCAL})
 * the user picks up to "max_select" pictures (1 when not given) from a folder list and the
 * folders' grids; the result carries "file_path" (the first picked), "file_path_list" (all, in the
 * order picked) and "from_local" true. Cancelling gives RESULT_CANCELED.
 */
public class PickImageActivity extends ToolBarActivity implements PickerImageFragment.OnPhotoSelectListener {

    /**
     * findView tests only for FROM_CAMERA, so a missing "from" extra, or any other value, takes
     * the device path.
     */
    public static final int FROM_LOCAL = 1;
    public static final int FROM_CAMERA = 2;

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_FILE_PATH_LIST = "file_path_list";
    public static final String EXTRA_FROM_LOCAL = "from_local";
    /**
     * start never puts this extra, so a picker opened through start allows one picture; findView
     * raises 0 or a negative value to 1.
     */
    public static final String EXTRA_MAX_SELECT = "max_select";

    /** The request code ScreenUtils.openCamera answers with. */
    private static final int REQUEST_CAMERA = 0;

    /** The saved state key telling that the camera was already opened. */
    private static final String STATE_CAMERA_STARTED = "camera_started";

    private int from;
    private String outPath;
    private int maxSelect;
    /**
     * Set once the camera flow has begun. It is saved and restored so that a recreated activity,
     * e.g. after a configuration change while the camera app is in front, waits for the result
     * instead of opening the camera again.
     */
    private boolean cameraStarted;

    private ListView folderList;
    private View imageContainer;
    private TextView sendView;
    private TextView emptyView;
    private final List<PhotoFolder> folders = new ArrayList<>();
    /** The picked pictures by path, in the order picked. */
    private final Map<String, PhotoItem> picked = new LinkedHashMap<>();
    private PickerImageFragment imageFragment;

    public PickImageActivity() {
        super(R.layout.activity_pick_image, R.string.picker_image_folder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, so the flag is already in place for any setup the base
        // class runs from there.
        if (savedInstanceState != null) {
            cameraStarted = savedInstanceState.getBoolean(STATE_CAMERA_STARTED);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAMERA_STARTED, cameraStarted);
    }

    public static void start(Activity activity, int requestCode, int from, String outPath) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_FILE_PATH, outPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void findView() {
        from = getIntent().getIntExtra(EXTRA_FROM, FROM_LOCAL);
        outPath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        maxSelect = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_SELECT, 1));

        folderList = findViewById(R.id.picker_album_list);
        imageContainer = findViewById(R.id.picker_image_container);
        sendView = findViewById(R.id.picker_send_tv);
        emptyView = findViewById(R.id.picker_empty_tv);
        sendView.setOnClickListener(v -> sendPicked());
        folderList.setOnItemClickListener((parent, view, position, id) -> openFolder(folders.get(position)));

        // The camera flow hides the folder list and the send button, since the activity only waits
        // for the camera's result.
        if (from == FROM_CAMERA) {
            folderList.setVisibility(View.GONE);
            sendView.setVisibility(View.GONE);
            if (!cameraStarted) {
                cameraStarted = true;
                takePhoto();
            }
        } else {
            // Puts the send button in its disabled, zero-pick state before any folder loads.
            updateSendView();
            loadLocalPhotos();
        }
    }

    // ---- camera ----

    private void takePhoto() {
        // Without a target file there is nothing to hand to the camera, so the caller gets
        // RESULT_CANCELED.
        if (TextUtils.isEmpty(outPath)) {
            Logger.info("PickImageActivity no output path for the camera");
            cancel();
            return;
        }
        // A denied permission cancels the whole pick rather than leaving an empty screen.
        PermissionManager.getInstance().requestPermissions(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> grantedPermissions) {
                ScreenUtils.openCamera(activity, new File(outPath));
            }

            @Override
            public void onFailure(List<String> deniedPermissions) {
                cancel();
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera's answer in the camera flow is handled; anything else stops after the
        // base class call above.
        if (requestCode != REQUEST_CAMERA || from != FROM_CAMERA) {
            return;
        }
        File file = new File(outPath);
        // RESULT_OK alone is not enough: the file at outPath must exist and hold at least one
        // byte, or the result counts as a cancel.
        if (resultCode == RESULT_OK && file.isFile() && file.length() > 0) {
            Intent result = new Intent();
            result.putExtra(EXTRA_FILE_PATH, outPath);
            result.putExtra(EXTRA_FROM_LOCAL, false);
            setResult(RESULT_OK, result);
            finish();
        } else {
            cancel();
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    // ---- pictures on the device ----

    private void loadLocalPhotos() {
        // Android 13 (API 33) and later read images under READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        PermissionManager.getInstance().requestPermissions(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> grantedPermissions) {
                queryFolders();
            }

            @Override
            public void onFailure(List<String> deniedPermissions) {
                cancel();
            }
        }, permission);
    }

    private void queryFolders() {
        // The MediaStore read happens in doInBackground; the views are touched only in
        // onPreExecute and onPostExecute.
        new BackgroundTask<Void, Void, List<PhotoFolder>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected List<PhotoFolder> doInBackground(Void... voids) {
                return readFolders();
            }

            @Override
            protected void onPostExecute(List<PhotoFolder> result) {
                super.onPostExecute(result);
                closeProgressDialog();
                folders.clear();
                folders.addAll(result);
                folderList.setAdapter(new PhotoFolderAdapter(activity, folders));
                // With no pictures, readFolders returns an empty list rather than an empty "all"
                // folder, so the empty text shows.
                emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.executeParallel();
    }

    /** The device's pictures, newest first: one folder with all of them, then one per folder. */
    private List<PhotoFolder> readFolders() {
        // Folders come out in the order first met, and since rows arrive newest first, each
        // folder's place follows its newest picture. Pictures A in Camera, B in Screenshots and C
        // in Camera give All(A,B,C), Camera(A,C), Screenshots(B).
        List<PhotoFolder> result = new ArrayList<>();
        PhotoFolder all = new PhotoFolder(getString(R.string.picker_image_all));
        Map<String, PhotoFolder> byName = new LinkedHashMap<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Rows of size 0 are left out by the query itself; rows without a path are skipped in the
        // loop.
        try (Cursor cursor = getContentResolver().query(collection, projection,
                MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    String path = cursor.getString(dataColumn);
                    // The path is the key that picks are stored under, so a picture without one
                    // could not be picked.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    String uri = ContentUris.withAppendedId(collection, id).toString();
                    long size = cursor.getLong(sizeColumn);
                    String bucket = cursor.getString(bucketColumn);
                    // Without a bucket name, the parent directory names the folder, e.g. "Foo" for
                    // /sdcard/DCIM/Foo/x.jpg; a path with no parent gives the name "".
                    if (TextUtils.isEmpty(bucket)) {
                        bucket = new File(path).getParentFile() == null ? "" : new File(path).getParentFile().getName();
                    }
                    // The all folder and the named folder get separate PhotoItem objects, so a
                    // selected flag set in one grid does not show in the other; openFolder resets
                    // the flags from picked.
                    all.addPhoto(new PhotoItem(id, path, uri, size));
                    PhotoFolder folder = byName.get(bucket);
                    if (folder == null) {
                        folder = new PhotoFolder(bucket);
                        byName.put(bucket, folder);
                    }
                    folder.addPhoto(new PhotoItem(id, path, uri, size));
                }
            }
        } catch (RuntimeException e) {
            // A failure partway through keeps the pictures read so far, and try-with-resources
            // still closes the cursor.
            Logger.info("PickImageActivity cannot read pictures: %s", e.getMessage());
        }
        if (!all.getPhotos().isEmpty()) {
            result.add(all);
            result.addAll(byName.values());
        }
        return result;
    }

    private void openFolder(PhotoFolder folder) {
        // The grid starts from the picks made so far.
        for (PhotoItem photo : folder.getPhotos()) {
            photo.setSelected(picked.containsKey(photo.getPath()));
        }
        setActionBarTitle(folder.getName());
        imageFragment = PickerImageFragment.newInstance(folder.getPhotos(), picked.size(), maxSelect);
        // commitAllowingStateLoss does not throw if the state is already saved, but the change can
        // then be lost on recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.picker_image_container, imageFragment)
                .commitAllowingStateLoss();
        folderList.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);
    }

    private void closeFolder() {
        if (imageFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(imageFragment).commitAllowingStateLoss();
            imageFragment = null;
        }
        setActionBarTitle(R.string.picker_image_folder);
        imageContainer.setVisibility(View.GONE);
        folderList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPhotoSelectClick(PhotoItem photo) {
        // The item's selected flag already holds the new state. A LinkedHashMap keeps a key's
        // first place on a repeated put, but removing and picking again moves it to the end:
        // picking A, then B, dropping A and picking A again gives B, A.
        if (photo.isSelected()) {
            picked.put(photo.getPath(), photo);
        } else {
            picked.remove(photo.getPath());
        }
        updateSendView();
    }

    private void updateSendView() {
        int count = picked.size();
        sendView.setEnabled(count > 0);
        // When there are picks, the text gets the count and maxSelect as its two format arguments,
        // e.g. 2 and 5.
        sendView.setText(count > 0 ? getString(R.string.picker_image_send_count, count, maxSelect) : getString(R.string.picker_image_send));
    }

    private void sendPicked() {
        if (picked.isEmpty()) {
            return;
        }
        // The keys are in pick order, so file_path is the earliest picture picked.
        ArrayList<String> paths = new ArrayList<>(picked.keySet());
        Intent result = new Intent();
        result.putExtra(EXTRA_FILE_PATH, paths.get(0));
        result.putStringArrayListExtra(EXTRA_FILE_PATH_LIST, paths);
        result.putExtra(EXTRA_FROM_LOCAL, true);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In the device flow, back from a folder's grid returns to the folder list; anywhere else
        // it cancels.
        if (from == FROM_LOCAL && imageContainer.getVisibility() == View.VISIBLE) {
            closeFolder();
            return;
        }
        cancel();
    }
}
