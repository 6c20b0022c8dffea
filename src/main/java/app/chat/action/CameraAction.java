/*
 * Chat-toolbar action that offers a choice between taking a photo and recording a video, and
 * uploads the result as a file message. After the same connection and system-flag checks as the
 * other actions, onClick shows a dialog. The photo branch starts the image picker with code 4; its
 * result is scaled, thumbnailed and shown in PreviewImageFromCameraActivity under code 6, and the
 * preview's answer either uploads the chosen image or restarts capture. The video branch goes
 * through a lazily created VideoMessageHelper, which calls uploadVideoFile with the recorded file;
 * that method checks the size and runs an UploadTask on the SDK executor. Both kinds of upload
 * turn the server reply into FileVo entries and send them as one MsgsVo.
 */
package app.chat.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.business.session.helper.VideoMessageHelper;
import com.jaltalin.linkus.im.common.ui.dialog.CustomAlertDialog;
import com.jaltalin.linkus.im.common.util.file.AttachmentStore;
import com.jaltalin.linkus.im.common.util.media.ImageUtil;
import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.im.common.util.string.StringUtil;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.vo.FileVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.widget.image.picker.activity.PickImageActivity;
import com.jaltalin.linkus.widget.image.picker.activity.PreviewImageFromCameraActivity;

import app.call.ConversationManager;
import app.call.LoginManager;

import app.task.TaskPoolManager;

import media.MediaSender;

import java.io.File;
import java.util.List;

public class CameraAction extends ChatAction {
    private static final long serialVersionUID = 3215175747998319621L;
    /**
     * Created on first use by getVideoHelper, then reused for both video recording and local-video
     * results.
     */
    private VideoMessageHelper videoHelper;

    public CameraAction() {
        super(R.mipmap.icon_im_camera, R.string.im_camera);
    }

    @Override
    public void onClick() {
        if (!ConversationManager.getInstance().isConnected()) {
            ToastUtils.showToast(R.string.message_tip_chat_stop);
            return;
        }
        if(LoginManager.getInstance().isSystemFlagSet()){
            ToastUtils.showToast(R.string.im_tip_disaster_recovery);
            return;
        }
        showChoiceDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 go to the video helper, 4 is a fresh capture to preview, and 6 is the
        // preview screen's answer; any other code is ignored.
        switch (requestCode) {
            case 2:
                getVideoHelper().onGetLocalVideoResult(data);
                break;
            case 1:
                getVideoHelper().onCaptureVideoResult(data);
                break;
            case 4:
                previewCapturedImage(requestCode, data);
                break;
            case 6:
                handlePreviewResult(requestCode, data);
                break;
            default:
                break;
        }
    }

    private void showChoiceDialog(Activity context) {
        // Without an activity no dialog is shown.
        if (context == null) {
            return;
        }
        CustomAlertDialog dlg = new CustomAlertDialog(context);
        dlg.setTitle(R.string.im_camera);
        // Each dialog item runs its lambda when chosen; the photo item captures the activity to
        // start the picker from.
        dlg.addItem(context.getString(R.string.im_take_photo), () -> takePhoto(context));
        dlg.addItem(context.getString(R.string.im_video), () -> recordVideo());
        dlg.show();
    }

    private String newTempImagePath() {
        String filename = StringUtil.get32UUID() + ".jpg";
        String sdcardPathDir = StorageUtil.getWritePath(
            filename, StorageType.TYPE_TEMP);
        return sdcardPathDir;
    }

    private void takePhoto(Activity context) {
        int requestCode = makeRequestCode(4);
        MediaSender.PickOptions options = new MediaSender.PickOptions();
        options.crop = false;
        options.outputWidth = 720;
        options.outputHeight = 720;
        options.outputPath = newTempImagePath();

        // The image result later comes back under requestCode, which carries the action's slot in
        // its upper bits, for example 260 for slot 0.
        MediaSender.startPickImage(context, 2,options, requestCode);
    }

    private void recordVideo() {
        getVideoHelper().cameraVideo(
            makeRequestCode(1)
        );
    }

    /**
     * The callback receives the recorded or chosen file and its MIME type, and uploadVideoFile
     * does not use the MIME type.
     */
    private void initVideoHelper() {
        videoHelper = new VideoMessageHelper(
            getActivity(),
            (file, mimeType) -> uploadVideoFile(file, mimeType)
        );
    }

    private VideoMessageHelper getVideoHelper() {
        if (videoHelper == null) {
            initVideoHelper();
        }
        return videoHelper;
    }

    private void uploadVideoFile(File file, String mimetype) {
        // A null file or a zero-size file is dropped without any toast.
        if (file == null) {
            return;
        }
        long size = FileUtils2.getFileSize(file.getAbsolutePath());
        if (size == 0) {
            return;
        }
        // The limit depends on the chat type of the current session; a file even one byte over it
        // is refused with a toast showing the formatted limit.
        long maxFileSize = ConversationManager.getInstance().getMaxFileSize(getSession().chatInfo.getType());

        if (size > maxFileSize) {
            ToastUtils.showToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(maxFileSize)));
            return;
        }
        String path = file.getAbsolutePath();
        // The limit is passed along so that UploadTask can show it if the server rejects the size.
        new UploadTask(this, path, maxFileSize).executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
    }

    private void previewCapturedImage(int requestCode, Intent data) {
        if (data == null) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        // processImageResult fills intent with the original and scaled paths; when it returns
        // false it has already shown a toast.
        if (!processImageResult(intent, data)) {
            return;
        }

        intent.setClass(getActivity(), PreviewImageFromCameraActivity.class);
        // The preview screen's answer comes back under code 6 and is routed to
        // handlePreviewResult.
        int extraRequestCode = makeRequestCode(6);
        getActivity().startActivityForResult(intent, extraRequestCode);
    }

    private boolean processImageResult(Intent intent, Intent data) {
        String srcFilePath = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(srcFilePath)) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return false;
        }
        File file = new File(srcFilePath);

        intent.putExtra("OrigImageFilePath", srcFilePath);
        // The scaled copy is made before the source may be deleted, so the source file must still
        // exist at this point.
        File dstFile = ImageUtil.getScaledImageFileWithMD5(file, "image/jpeg");
        // A missing "from_local" extra counts as true and keeps the source; only an explicit false
        // deletes it, even when scaling has failed.
        boolean fromLocal = data.getExtras().getBoolean("from_local", true);
        if (!fromLocal) {
            AttachmentStore.delete(srcFilePath);
        }

        if (dstFile == null) {
            Toast.makeText(getActivity(), R.string.im_image_fetch_error, Toast.LENGTH_LONG).show();
            return false;
        }

        // The thumbnail is made from the scaled file, which is the path placed in "ImageFilePath".
        ImageUtil.makeThumbnail(dstFile);

        intent.putExtra("ImageFilePath", dstFile.getAbsolutePath());
        return true;
    }

    private void handlePreviewResult(int requestCode, Intent data) {
        // RESULT_SEND takes priority; RESULT_RETAKE is checked only when sending is not requested,
        // and if neither is set nothing happens.
        boolean sendFile = data.getBooleanExtra("RESULT_SEND", false);
        if (sendFile) {
            uploadImages(data);
        } else {
            boolean retakePhoto = data.getBooleanExtra("RESULT_RETAKE", false);
            if (retakePhoto) {

                String filename = StringUtil.get32UUID() + ".jpg";
                String sdcardPathDir = StorageUtil.getWritePath(filename, StorageType.TYPE_TEMP);

                // Only a preview result (code 6) restarts the picker, under code 4, so its result
                // goes to previewCapturedImage again and the capture-preview loop repeats.
                switch (requestCode) {
                    case 6:
                        PickImageActivity.start(getActivity(),
                            makeRequestCode(4),
                            2,
                            sdcardPathDir);
                        break;
                }
            }
        }
    }

    private void uploadImages(Intent data) {
        List<String> scaledImageList = data.getStringArrayListExtra("scaled_image_list");
        List<String> origImageList = data.getStringArrayListExtra("orig_image_list");
        if (scaledImageList == null || origImageList == null) return;
        boolean isOriginal = data.getBooleanExtra("is_original", false);
        // "is_original" selects the original or the scaled list; only the first path of the chosen
        // list is size-checked and uploaded.
        List<String> images = isOriginal ? origImageList : scaledImageList;
        long size = FileUtils2.getFileSize(new File(images.get(0)).getAbsolutePath());
        if (size == 0) {
            return;
        }
        long maxFileSize = ConversationManager.getInstance().getMaxFileSize(getSession().chatInfo.getType());
        if (size > maxFileSize) {
            ToastUtils.showToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(maxFileSize)));
            return;
        }
        // Same flow as UploadTask: a progress dialog, the upload on a background thread, then
        // either error toasts or a message built from the returned file list.
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected ResultModel doInBackground(Void... params) {
                return ConversationManager.getInstance().uploadFile(images.get(0), getSession().chatInfo.getType());
            }

            @Override
            protected void onCancelled() {
                // On cancel the progress dialog is closed directly, through the activity cast to
                // BaseActivity.
                super.onCancelled();
                ((BaseActivity) getActivity()).closeProgressDialog();
            }

            @Override
            protected void onPostExecute(ResultModel response) {
                hideProgress();
                // Errors are checked in order: no network at all, then not connected, then server
                // code -80000, which shows the size-limit toast, then a generic upload failure.
                if (response == null || !response.isSuccess()) {
                    if (!NetworkUtils2.isNetworkAvailable(App.getInstance().getAppContext())) {
                        ToastUtils.showToast(R.string.nonetworktip_error);
                    } else if (!NetworkUtils.isConnected()) {
                        ToastUtils.showToast(R.string.connectiontip_reconnect);
                    } else if (response != null && response.getCode() == -80000) {
                        ToastUtils.showToastText(getActivity().getString(R.string.im_size_exceed, FileUtils2.formatFileSize(maxFileSize)));
                    } else {
                        ToastUtils.showToast(R.string.message_upload_file_fail_tip);
                    }
                    return;
                }
                // The success payload is a JSON array string of FileVo; an empty string or an
                // empty parsed list sends nothing.
                String ret = (String) response.getObject();
                if (!TextUtils.isEmpty(ret)) {
                    List<FileVo> list = JSON.parseArray(ret, FileVo.class);
                    if(CollectionUtils.isNotEmpty(list)){
                        MsgsVo msgsVo = new MsgsVo();
                        msgsVo.setFilesVoList(list);
                        sendMessage(msgsVo);
                    }

                }
            }
        }.execute();
    }
}
