/*
 * Shows the current user's extension profile (avatar, extension number and a list of name, mobile
 * and email rows) and drives avatar changes. findView takes the extension from the launching
 * intent or from ExtensionManager, renders it through refreshInfo and bindProperties, then wires
 * the listeners. An avatar change goes from the camera or a picker to ImageCropActivity, then to
 * onActivityResult with request code 2, which compresses the cropped file and hands it to
 * uploadAvatar. Tapping a property row opens UserPropertySettingActivity with request code 3. That
 * result replaces the extension field and redraws the text without reloading the avatar. The
 * shared extension field is read by the click handlers and the upload, so it must be set before
 * they run.
 */
package com.jaltalin.linkus.business.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.ImageCropActivity;
import com.jaltalin.linkus.business.PhotoActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.BitmapUtils;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PushManager;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PhotoModel;
import com.jaltalin.linkus.model.TagModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.AccountManager;
import app.call.FloatWindowHelper;
import app.call.LoginManager;
import app.call.PermissionManager;
import app.call.PresenceManager;
import app.call.VideoCallManager;

import app.brand.CallDialogs;

import app.extension.sync.ExtensionManager;

import app.manager.AppManager;
import app.manager.ErrorReporter;

import log.Logger;

import permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfoActivity extends ToolBarActivity {

    /**
     * The profile being shown. It is replaced in findView and by a request code 3 result, and a
     * successful avatar upload changes its photo URI.
     */
    private ExtensionModel extension;
    /**
     * Read once in findView from the presence state and not re-read by any method here. It decides
     * whether the header and the property rows accept taps.
     */
    private boolean editable; // 是否可编辑
    private AvatarImageView avatarView;
    private TextView extensionText;
    private VerticalRecyclerView propertyList;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;

    public PersonalInfoActivity() {

        super(R.layout.activity_personal_info, R.string.me_personal);
    }

    @Override
    public void findView() {

        avatarView = (AvatarImageView) findViewById(R.id.avatar_personal_iv);
        extensionText = (TextView) findViewById(R.id.extension_tv);
        propertyList = (VerticalRecyclerView) findViewById(R.id.rvUserProperty);

        Intent data = getIntent();

        editable = PresenceManager.getInstance().isPresenceActive();
        if (data != null) {
            // If this yields null, refreshInfo is skipped and the avatar click returns early.
            extension = IntentUtils.getParcelableExtra(data, "data", ExtensionModel.class);

            final boolean focusMobile = data.getBooleanExtra("focuseMobile", false);
            if (focusMobile) showToast(R.string.presence_tip_set_mobile);
        } else {
            extension = ExtensionManager.getInstance().getCurrentExtension();
        }

        if (extension != null) refreshInfo(extension, true);
        Logger.info("PersonalInfo:%s", JSON.toJSONString(extension));

        // pickPhoto needs the launcher to exist before it can launch it. registerForActivityResult
        // is only allowed before the activity reaches the started state.
        registerPhotoPicker();
        setListener();
    }

    private void setListener() {

        // The avatar itself only opens a viewer of the current photo. Changing the photo goes
        // through the container click below.
        avatarView.setOnClickListener(v -> {
            if (extension == null) return;
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("data", AppManager.extensionPhotoJson(extension));
            startActivity(intent);
        });

        // Both menu callbacks ignore their type argument: the first leads to the camera and the
        // second to the gallery. refreshInfo disables this container when editable is false, so
        // the menu cannot open then.
        findViewById(R.id.user_info_container).setOnClickListener(v -> {
            //更新头像
            CallDialogs.showPhotoMenu(activity,
                    type ->
                    {
                        requestCamera();
                    },
                    type ->
                    {
                        pickPhoto();
                    });
        });
    }

    private void registerPhotoPicker() {

        pickMediaLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> onPhotoPicked(uri));
    }

    private void requestCamera() {

        // 判断如果处于视频通话中的话，不允许点击
        FloatWindowHelper hander = FloatWindowHelper.getInstance();
        VideoCallManager videoCallManager = VideoCallManager.getInstance();
        // The camera is refused only when the floating call window is showing and the call is a
        // video call. An audio call in the float window still allows it.
        if (hander.isFloatWindowShowing() && videoCallManager.isVideoCall()) {
            ToastUtils.show(R.string.call_floatboard_notAllowed);
            Logger.info("悬浮窗不支持该操作");
            return;
        }

        // The camera opens only after the CAMERA permission is granted. A refusal returns without
        // any message.
        PermissionManager.getInstance().requestPermissions(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccessful(List<String> permissionsGranted) {

                openCamera();
            }

            @Override
            public void onFailure(List<String> permissions) {

            }
        }, "android.permission.CAMERA");
    }

    private void openCamera() {

        String photoPath = ErrorReporter.getCameraPath(false);
        // An empty camera path means there is no target file, so the camera is not launched at
        // all.
        if (!TextUtils.isEmpty(photoPath)) {
            File file = new File(photoPath);
            ScreenUtils.openCamera(activity, file);
        }
    }

    private void pickPhoto() {

        // Uses the AndroidX photo picker when it is available, and its result arrives in
        // onPhotoPicked. Otherwise it falls back to PushManager.pickImage aimed at the crop path,
        // and that result comes through onActivityResult.
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)) {
            pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            Uri uriFile = PushManager.getUri(ErrorReporter.getCropPath());
            if (uriFile != null) PushManager.pickImage(activity, uriFile, 120, 120);
        }
    }

    private void onPhotoPicked(Uri uri) {

        // PickVisualMedia returns null when the user backs out without choosing, so only a real
        // URI moves on to cropping.
        if (uri != null) {
            Logger.debug("PhotoPicker Selected URI: " + uri);
            ImageCropActivity.startWithUri(this, uri);
        } else {
            Logger.debug("PhotoPicker No media selected");
        }
    }

    private void refreshInfo(ExtensionModel extension, boolean refreshImage) {

        if (refreshImage) {
            String json = AppManager.extensionPhotoJson(extension);
            avatarView.loadPhoto(json);
        }
        // The text is cleared first because append adds to what is already there. Without this,
        // each refresh (for example after a request code 3 result) would stack another "label:
        // number" line.
        extensionText.setText("");
        String label = activity.getString(R.string.contacts_ext);
        extensionText.append(label + ": " + extension.getExtension());
        // When not editable, this drops the trailing arrow and disables the header so the photo
        // menu cannot open. When editable, it restores both; that matters because this method runs
        // again after every property result.
        if (!editable) {
            extensionText.setCompoundDrawablesRelative(null, null, null, null);
            findViewById(R.id.user_info_container).setEnabled(false);
        } else {
            extensionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            findViewById(R.id.user_info_container).setEnabled(true);
        }
        bindProperties(extension);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code, so each case below can
        // assume RESULT_OK.
        if (resultCode != RESULT_OK) return;
        // The crop output path and its URI are computed up front. Cases 0 and 2 use uri as a gate,
        // while cases 1 and 3 ignore it.
        String imagePath = ErrorReporter.getCropPath();
        Uri uri = PushManager.getUri(imagePath);
        switch (requestCode) {
            case 0: //拍物照
                String cameraImagePath = ErrorReporter.getCameraPath(false);

                if (TextUtils.isEmpty(cameraImagePath)) {
                    return;
                }

                File cameraImageDir = new File(cameraImagePath);
                if (cameraImageDir.exists()) {
                    boolean mkdir = cameraImageDir.mkdir();
                    Logger.debug("mkdir:%b", mkdir);
                }

                // Cropping starts from the camera file only when the crop URI could be built and
                // the camera path exists on disk.
                if (uri != null && cameraImageDir.exists()) {
                    ImageCropActivity.startWithPath(this, cameraImageDir.getAbsolutePath());
                }
                break;
            case 1: //从相册获取
                Uri resultUri = data.getData();
                ImageCropActivity.startWithUri(this, resultUri);
                break;
            case 2: //剪裁
                // The crop result is used only if the crop file exists and presence is still
                // active. Otherwise nothing is uploaded.
                if (uri == null) return;
                if (!new File(imagePath).exists()) return;
                if (!PresenceManager.getInstance().isPresenceActive()) {
                    showLongToast(R.string.login_forgetpassword_error_ras);
                    return;
                }
                // Compression runs off the main thread, with the same path passed as both input
                // and output. Upload starts only when compression returns a bitmap. The 20480-byte
                // bound equals the 20 * 1024 size limit that uploadAvatar checks.
                new BackgroundTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {

                        return BitmapUtils.compress(imagePath, imagePath, 120, 20480L);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {

                        if (bitmap == null) return;
                        uploadAvatar(imagePath);
                    }
                }.executeParallel();
                break;
            case 3: // 个人信息模块
                // The edited extension returned by UserPropertySettingActivity replaces the field.
                // Passing false skips reloading the avatar, since only text fields change on that
                // screen.
                extension = IntentUtils.getParcelableExtra(data, "data", ExtensionModel.class);

                Logger.info("保存用户单项信息(非头像) 变更通知" + extension);

                refreshInfo(extension, false);
                break;
        }
    }

    private void uploadAvatar(String path) {

        // Checks run in this order: a missing file gives -3, a file over 20 * 1024 = 20480 bytes
        // gives -2, no network gives -1, and otherwise the SDK result is used. For example, a
        // 25000-byte file is rejected with -2 before any network check.
        BackgroundTask<Void, Void, Integer> task = new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                int state = 0;

                File localAvatarFile = new File(path);
                if (!localAvatarFile.exists()) {
                    state = -3;
                } else if (localAvatarFile.length() > 20 * 1024) {
                    state = -2;
                } else if (!NetworkUtils.isNetworkAvailable(activity)) {
                    state = -1;
                } else {
                    state = AppSdk.setUserPhotoBlock(path);
                    // Only on SDK success is the extension's photo URI set to "tmp.jpg" and
                    // persisted through ExtensionManager. This happens on the background thread,
                    // before onPostExecute runs.
                    if (state == 0) {
                        extension.setPhotoUri("tmp.jpg");
                        ExtensionManager.getInstance().saveExtension(extension);
                    }
                }
                return state;
            }

            @Override
            protected void onPostExecute(Integer status) {

                // Any code other than 0 counts as failure here. Code 0 shows the local file as
                // the avatar.
                if (status != 0) {
                    Logger.info("上传头像失败 状态码：" + status);
                    showToast(R.string.public_failed);
                } else {
                    // Displays the uploaded local file directly, labelled with the extension's
                    // name, instead of fetching it from the server.
                    String json = JSON.toJSONString(new PhotoModel(path, "", false, extension.getName()));

                    // The upload may finish after the activity is gone, so loading into a view
                    // whose context is destroyed is skipped.
                    if (CollectionUtils.isDestroyed(avatarView.getContext())) return;
                    avatarView.loadPhoto(json);
                }
            }
        };
        task.executeParallel();
    }

    private void bindProperties(ExtensionModel extension) {

        List<TagModel> list = new ArrayList<>();

        // Every row starts with the screen-wide editable flag. The email row gets its own rule
        // below.
        boolean enable = editable;// 可编辑

        // Supported servers show separate first-name and last-name rows. Other servers show one
        // combined name row.
        if (LoginManager.getInstance().isSupportedServer()) {
            boolean isFirstName = ExtensionManager.getInstance().isFirstNameFirst(LoginManager.getInstance().getNameDisplayFormat());
            list.add(new TagModel(R.string.contacts_lastname, extension.getLastName(), enable));
            // Name order follows the display format. First-name-first inserts at index 0, giving
            // [first, last]; otherwise the row goes in at index 1, giving [last, first].
            list.add(isFirstName ? 0 : 1, new TagModel(R.string.contacts_firstname, extension.getFirstName(), enable));
        } else {
            list.add(new TagModel(R.string.me_name, extension.getName(), enable));
        }
        list.add(new TagModel(R.string.me_mobile, extension.getMobile(), enable));
        AccountModel accountModel = AccountManager.getInstance().getActiveAccount();
        // True here means the email row is locked. That happens when the screen is not editable,
        // or when the active account's login name contains "@". For example, an editable screen
        // with a login name without "@" gives false, so the row is tappable.
        boolean tfaEmailEnable = !enable || ((accountModel != null && accountModel.getLoginName() != null && accountModel.getLoginName().contains("@")));
        list.add(new TagModel(R.string.feedback_email, extension.getEmail(), !tfaEmailEnable));
        UserPropertyAdapter propertyAdapter = new UserPropertyAdapter(list);
        propertyList.setAdapter(propertyAdapter);

        // The list captured here is the one the adapter shows, so a position maps straight to its
        // TagModel.
        propertyAdapter.setOnItemChildClickListener((adapter, view, position) -> onPropertyItemClick(list, adapter, view, position));
    }

    private void onPropertyItemClick(List<TagModel> list, BaseQuickAdapter<?, ?> adapter, View view, int position) {

        TagModel tagModel = list.get(position);
        // Rows are identified by their label string resource id. Each id maps to the type string
        // that UserPropertySettingActivity switches on, and the edit returns here as request code
        // 3.
        switch (tagModel.getTag()) {
            case R.string.contacts_firstname:
                UserPropertySettingActivity.start(this, extension, "first_name");
                break;
            case R.string.contacts_lastname:
                UserPropertySettingActivity.start(this, extension, "last_name");
                break;
            case R.string.feedback_email:
                UserPropertySettingActivity.start(this, extension, "email");
                break;
            case R.string.me_mobile:
                UserPropertySettingActivity.start(this, extension, "mobile");
                break;
            case R.string.me_name:
                UserPropertySettingActivity.start(this, extension, "name");
                break;
            default:
                break;
        }
    }

    /**
     * Puts the extension under "data", the extra that findView reads.
     */
    public static void start(Context context, ExtensionModel extension) {

        Intent intent = new Intent(context, PersonalInfoActivity.class);
        intent.putExtra("data", extension);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }
}
